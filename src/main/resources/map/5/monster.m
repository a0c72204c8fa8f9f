@phaseAllStart
@map9Start
@count=0
@map9End
@phaseAllEnd
