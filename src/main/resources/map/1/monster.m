@phaseAllStart
@map1Start
@count=2
@mon|@id=0|@mx=420|@my=288|@left=330|@right=560
@mon|@id=4|@mx=720|@my=288|@left=620|@right=900
@map1End
@phaseAllEnd
