@phaseAllStart
@map8Start
@count=0
@map8End
@phaseAllEnd
