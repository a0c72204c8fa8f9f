@slide8Start
@count=2
@slide|@sx=10|@sy=21|@sNum=4|@sDir=4|@sNum=0|@sDir=0|@sNum=0|@sDir=0
@slide|@sx=20|@sy=20|@sNum=3|@sDir=1|@sNum=0|@sDir=0|@sNum=0|@sDir=0
@slide8End
