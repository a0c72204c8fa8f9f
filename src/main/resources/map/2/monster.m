@phaseAllStart
@map6Start
@count=0
@map6End
@phaseAllEnd
