public class GameText {

	/**
	 * Each two-entry label array holds English at index 0 and German at index 1, in the same order
	 * as languageNames, so one language index selects from all of them.
	 */
	public static final String[] startGameLabels = {"Start Game", "Spiel Starten"};
	public static final String[] continueLabels = {"Continue", "Weiter Spielen"};
	public static final String[] soundOnLabels = {"Sound: On", "Sound an"};
	public static final String[] soundOffLabels = {"Sound: Off", "Sound aus"};
	public static final String[] vibraOnLabels = {"Vibra: On", "Vibra an"};
	public static final String[] vibraOffLabels = {"Vibra: Off", "Vibar aus"};
	public static final String[] helpLabels = {"Help", "Hilfe"};
	public static final String[] highscoresLabels = {"Highscores", "High Score"};
	public static final String[] aboutLabels = {"About", "Über"};
	public static final String[] exitLabels = {"Exit", "Beenden"};
	
	public static final String[] menuLabels = {
		"Menu", "Menü"};
	
	public static final String[] languageNames = {
		"English",
		"Deutsch"};
		
	/**
	 * Parallel to highscoreScores: entry i of both arrays forms one default row.
	 * ScoreStore.addDefaultEntries reads indices 0 up to its entry count, so a store with more
	 * than eight entries would run past these arrays. Each name is padded to five characters.
	 */
	public static final String[] highscoreNames = {
		"ACE  ", "BUZZ ", "PAWS ", "HIVE7", "BRUIN", "TEDDY", "FUZZY", "BEE42"};
		
	/**
	 * Sorted from highest to lowest. ScoreStore.findPosition and insertEntry rely on this order
	 * when they stop at the first score not above the new points. All values fit a short, whose
	 * maximum is 32767.
	 */
	public static final short[] highscoreScores = {
		5000, 4000, 3000, 2500, 2000, 1500, 1000, 500};
	
	public static final String[] copyrightTexts = {
		"©The SnuffleBears - Hunt for Honey #" +
		"Character Copyright by Jane & John Doe " + 
		"Developed by Example Games #" + 
		"Provided by Example Media",
		
		"©Die SchnuffelBären - Hunt for Honey #" +
		"Character Copyright by Jane & John Doe " +
		"Developed by Example Games #" +
		"Provided by Example Media"
	};
		
	public static final String[] helpTexts = {
		"The goal of the game is to collect honey from the beehives placed on the various " + 
		"game levels. " + 
		"There are 15 game levels in 3 different scenarios to successfully navigate through. " +
		"And there are extra bonus stages within some of the levels. #" +
		"  #" + 
		"Inventory " +
		"#(player can pick only one item from the  stage  at one time) " + 
		"#flower - can be used to remove bees from the beehives " + 
		"#rock - can be very helpful to \"calm down\" squirrels " +
		"#helmet - when a player uses the helmet, the bee-garden bear will appear and \"daze\" the bees. " +
		"#  " +
		"#Bonus list: " +
		"#honey - extra points " +
		"#clock - additional playing time " +
		"#heart - additional \"life\" " +
		"#bolt - accelerate play " +
		"#  " + 
		"#Controls: " +
		"#  " + 
		"#key[2] / key up # - jump " +
		"#  " + 
		"#key[4] / key[6] # - move left / right " +
		"#  " +
		"#key[1] / key[3] # - left-jump / right-jump " +
		"#key[8] / keyDown - jump down " +
		"#key[5] / keyFire # - use item " +
		"#  " + 
		"#Right Soft-key # - go to game menu",
		
		"Ziel des Spiels ist es, Honig aus Bienenstöcken zu sammeln, die in zahlreichen Levels " +
		"versteckt sind.  Es  gibt insgesamt 15 Levels  in  3 verschiedenen Szenarien, " + 
		"die es zu erkunden  gilt.  Auch gibt es einige Bonusstages innerhalb der Levels. " + 
		"#  " +
		"#Inventar: " +
		"#(Der Spieler kann jeweils nur ein Objekt aufnehmen) " +
		"#  " +
		"#Blume - Wird benutzt, um die Bienen vom  Bienenstock zu  vertreiben " + 
		"#Stein - Zum \"Beruhigen\" der Eichhörnchen " + 
		"#Helm - Nutzt der Spieler seinen Helm, erscheint der Bienengarten-Bär und betäubt die Bienen. " +
		"#  " +
		"#Bonusliste: " +
		"#Münze - Extrapunkte " +
		"#Zeit - Zusätzliche Spielzeit " +
		"#Herz - Zusätzliches Leben " +
		"#Blitz - Beschleunigt das Spiel " +
		"#  " +
		"#Steuerung: " +
		"#  " +
		"#key[2] - Springen " +
		"#key[4] / key[6] - Nach links / rechts laufen " +
		"#key[1] / key[3] - Sprung links / Sprung rechts " +
		"#key[8] - Runterspringen " +
		"#key[5] - Objekt nutzen " + 
		"#Rechter Soft-Key -  Spielmenü " +
		"# "
	};
	
	public static final String[] backLabels = {
		"Back", "Zurück"};
	
	public static final String[] loadingLabels = {
		"Loading", "Laden"};
		
	/**
	 * Unlike the two-entry arrays, this holds ten English messages followed by ten German ones in
	 * matching order. Message k for language L is therefore at L * 10 + k; for example, the third
	 * message in German is at 1 * 10 + 2 = 12.
	 */
	public static final String[] bearMessages = {
		"BORING...",
		"BEAR IS HUNGRY...",
		"HURRY UP!",
		"OOHOOO SQUIRREL !!",
		"UHH.. IT WAS HORIBBLE",
		"BEARS LOVE HONEY !!!",
		"NICE TO SEE YOU",
		"A SECRET PLACE !",
		"THAT IS BETTER",
		"OHHH WATER I LOVE IT",
		
		"LANGWEILIG",
		"ICH BIN HUNGRIG",
		"BEEIL DICH!",
		"OOHOOO EIN EICH #HÖRNCHEN!!",
		"UHH.. DAS TAT WEH!",
		"BÄR LIEBT HONIG",
		"SCHÖN DICH ZU SEHN",
		"EIN GEHEIM #VERSTECK",
		"DAS IST BESSER",
		"AH, ICH LIEBE  #WASSER "
	};
	
	public static final String[] levelLabels =
		{"LEVEL", "LEVEL"};
		
	public static final String[] completedLabels =
		{"COMPLETED", "BEENDET"};
		
	public static final String[] timeLabels =
		{"TIME:", "ZEIT:"};
		
	public static final String[] honeyLabels =
		{"HONEY:", "HONIG:"};
		
	public static final String[] beehiveLabels =
		{"BEEHIVE:", "BIENENSTOCK:"};
		
	public static final String[] squirrelLabels =
		{"SQUIRREL:", "SQUIRREL:"};
		
	public static final String[] levelPointsLabels =
		{"LEVEL POINTS:", "LEVEL PUNKTE:"};
		
	public static final String[] totalPointsLabels =
		{"TOTAL POINTS:", "TOTAL PUNKTE:"};
		
	/**
	 * Holds one duration per level, fifteen in all, matching the level count given in helpTexts.
	 * Each is written as minutes times 60 plus seconds, so 60*4+30 is 270 and 60*1+50 is 110.
	 */
	public static final int[] levelTimes = {
		60*2+0,
		60*2+0,
		60*2+0,
		60*4+0,
		60*4+30,
		60*1+50,
		60*2+0,
		60*3+0,
		60*4+0,
		60*4+30,
		60*1+0,
		60*2+0,
		60*3+50,
		60*4+0,
		60*4+30
	};
}
