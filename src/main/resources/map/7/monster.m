@phaseAllStart
@map16Start
@count=0
@map16End
@phaseAllEnd
