/*
 * Preloads ten MIDI tracks into indexed Player slots and plays them by index, one at a time: play
 * returns without starting anything while the last started track is still running. stopTrack
 * rewinds a track and clears the current-track marker, which lets the next play call through.
 * Exceptions from loading, playing and stopping are caught, so a slot left null by a failed load
 * makes those calls do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {

	public boolean enabled = true;
	/**
	 * Static, so every SoundPlayer shares one array, and each construction replaces it with newly
	 * loaded players.
	 */
	private static Player[] sfx;
	public short soundLevel;
	private int currentPlaying;
	
	public SoundPlayer(){
	
		sfx = new Player[10];
		
		this.loadTrack( 0, "/main.mid"  );
		this.loadTrack( 1, "/start.mid"  );
		this.loadTrack( 2, "/lost.mid"  );
		this.loadTrack( 3, "/complete.mid"  );
		this.loadTrack( 4, "/bonus.mid"  );
		this.loadTrack( 5, "/secret.mid"  );
		this.loadTrack( 6, "/honey.mid" );
		this.loadTrack( 7, "/time.mid" );
		this.loadTrack( 8, "/water.mid" );
		this.loadTrack( 9, "/buzz.mid" );
		
		this.soundLevel = 48;
		
		currentPlaying = -1;
		
	}
	
	private void loadTrack ( int sndNo, String path ) { //dowolny dzwiek ma swoj index (identyfikator)
	
		try {
		
			InputStream is;
			is = this.getClass().getResourceAsStream( path ); //sciezka do pliku
			sfx[sndNo] = Manager.createPlayer( is, "audio/midi" );
			sfx[sndNo].realize();
			// Realizing and prefetching here acquires the media resources up front, so start in
			// play has less to do.
			sfx[sndNo].prefetch();
		
			System.out.println( "sfxLoad: OK: " + sndNo );
		
			} 
		catch( Exception ex ) {
		
			System.out.println( "sfxLoad: ERROR: " + sndNo ); 
		
			if ( sfx[sndNo] != null ) {
				
				sfx[sndNo].close();
				sfx[sndNo] = null;
			
			}
			
		}
	
	}
	
	public void playOnce( int index ) {
	
		this.play( index, 1 );
	
	}	
	
	public void play ( int sndNo, int loops ) { //dzwiek i jego ilosc powtorzen 
		if(enabled == false) {
			return;
		}
		try {
			
			// -1 means nothing has been started since the last stop, so the first play is never
			// blocked.
			if ( currentPlaying != -1 ) {
				if (sfx[currentPlaying].getState() == Player.STARTED) return;
			}
			
			sfx[sndNo].setLoopCount( loops );
			sfx[sndNo].start();
			currentPlaying = sndNo;
			
			}
		catch( Exception ex ) {
		
			;
		
		}
	
	}
	
	public void stopTrack ( int sndNo ) { 
	
		try {
			
			sfx[sndNo].stop();
			sfx[sndNo].setMediaTime( 0 ); //po zatrzymaniu czesc nie zostanie zapisana, searchowanie bedzie zaczynac sie od poczatku
			currentPlaying = -1;
			
			}
		catch( Exception ex ) {
		
			;
		
		}
		
	}
	
	public void stopAll() {
		for ( int i = 0; i < sfx.length; ++i)
			stopTrack(i);
	}
}
