/*
 * Holds one level's grid of tile images and tile types, read from a resource, and a camera that
 * moves over it in pixel steps. loadMap parses the file, reports two tile types to the GameScreen
 * and places the camera. The scroll methods then change a camera tile plus a pixel offset inside
 * that tile, and the canScroll checks report when the level edges are reached. drawTiles paints
 * the view window from that position and passes every cell on to the GameScreen for more drawing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

	private Image  tileImage; // image that holds tiles
// TILE MAP
	private int tileHeight;
	private int tileWidth;
//MAP SIZE IN TILES - STATIC
	private int viewColumns;
	private int viewRows;
//MAP SIZE IN PIXELS 
	private int viewPixelWidth;
	private int viewPixelHeight;
//LEVEL SIZE IN TILES
	private int levelWidth;
	private int levelHeight;
	
	private int levelPixelWidth;
	private int levelPixelHeight;
//number of tiles in the data map
	private int cellCount;
//pixel offset of the camera inside the current tile
	private int offsetX;
	/**
	 * Pixel offset inside the current tile, from 0 up to and including a whole tile width or
	 * height.
	 */
	private int offsetY;
//x index of a tile en view matrix
	private int cameraTileX;
	private int cameraTileY;
	
	private int scrollSpeedX; 
	private int scrollSpeedY;

// tile type
	private short[] tileIds;
	/**
	 * Both arrays are row-major with levelWidth cells per row; tileIds holds each tile's x
	 * position in pixels within tileImage.
	 */
	private byte[] tileTypes;
	
//map data buffer
	private byte[] mapData;
	
	private GameScreen renderer;
	
	protected TileMap( GameScreen renderer, int tileWidth, int tileHeight, int viewWidth, int viewHeight ){
		
		this.renderer = renderer;
		
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		
		// One extra column and row so partly scrolled tiles at the edges are still drawn.
		this.viewColumns = viewWidth + 1;
		this.viewRows = viewHeight + 1;
		
		this.viewPixelWidth = this.viewColumns*this.tileWidth;
		this.viewPixelHeight = this.viewRows*this.tileHeight;
		
	}
	
	public void loadMap( Image image, String mapName, int cameraTileX, int cameraTileY, int scrollerX, int scrollerY ) {
		
		this.tileImage = image;
		this.scrollSpeedX = scrollerX;
		this.scrollSpeedY = scrollerY;

// read data from the stream
		try{
			int dLength = 0;
			InputStream is = getClass().getResourceAsStream( "/" + mapName);
			
			// The resource is read once only to count its bytes, then opened again and read into a
			// buffer of that size.
			while (  is.read() != -1 ) {
				++dLength; 
			}
			
			is.close();

System.out.println( "file: [" + mapName + "] size = " + dLength);

			this.mapData = new byte[dLength];

			is = getClass().getResourceAsStream( "/" + mapName);		
			is.read( this.mapData, 0, dLength );

			is.close();
			
		} catch( IOException ex ) {
			// After a read failure only tileImage and the scroll speeds have been changed.
			System.out.println("InitTile>Read from file: ERROR");
			return;
		}

// buffer holds data then we can begin 
		try {

// DATA MAP
			int low = this.mapData[0] & 0xff;
			// Width and height are 16-bit little-endian values in the first four bytes; bytes 0x20
			// then 0x01 give 0x0120 = 288 tiles.
			this.levelWidth = ( (this.mapData[1] & 0xff) << 8 ) | low;
System.out.println( "levelWidth = " + this.levelWidth);
			low = this.mapData[2] & 0xff;
			this.levelHeight = ( (this.mapData[3] & 0xff) << 8 ) | low;
System.out.println( "levelHeight = " + this.levelHeight);
//number of pixels the map take
			this.levelPixelWidth = this.levelWidth * this.tileWidth;
			this.levelPixelHeight = this.levelHeight * this.tileHeight;
			
			this.cellCount = this.levelWidth * this.levelHeight;

			this.tileIds = new short[ this.cellCount ];
			
// TILE TYPE
			this.tileTypes = new byte[cellCount];

			for ( int y = 0; y < this.levelHeight; ++y ){

				for ( int x = 0; x < this.levelWidth; ++x ) {

					int index = x + y*this.levelWidth;

					// The header is followed by one image-index byte per cell, stored as a pixel x
					// position: index 3 with 16-pixel tiles gives 48.
					int tileIndexes = this.mapData[4 + index ] & 0xff;
			//sprite sheet index into image [X]
					this.tileIds[index] = (short)(tileIndexes * this.tileWidth); 

				}

			}

// LOADING TILE TYPE
			for ( int y = 0; y < this.levelHeight; ++y ){

				for ( int x = 0; x < this.levelWidth; ++x ) {

					int index = x + y*this.levelWidth;

			
					// Type bytes follow the image indices; type 9 calls incrementBeeCount and type
					// 3 incrementSquirrelCount on the GameScreen.
					int typeIndex = this.mapData[4 + this.cellCount + index ] & 0xff;
					
					this.tileTypes[index] = (byte)typeIndex;
					
					if ( this.tileTypes[index] == 9)
						this.renderer.incrementBeeCount();

					if ( this.tileTypes[index] == 3)
						this.renderer.incrementSquirrelCount();
				}

			}

			this.mapData = null;
			
		} catch( Exception ex ) {
			// A parse failure returns before the camera is placed.
			System.out.println( "Tile->Init: " + ex.getMessage() );
			return;
		}
// MAP COORDINATES WITH REGARDS TO LEVEL
		this.setCameraPosition( cameraTileX, cameraTileY );

	}
	
	public int cellIndex( int x, int y ){
	
		// Only the flat index is bounded, so an x past the row wraps into the next one (x 12, y 0
		// with levelWidth 10 gives row 1, column 2), and anything outside the grid maps to cell 0.
		int index = x + y*(this.levelWidth);

		if ( index < 0 ) {
			index = 0;
		}
		
		if (index >= this.cellCount) {

			index = 0;
		}

		return index;		
	}
	
	public int getTileType( int index ) {
		return this.tileTypes[index];
	}
	
	public short getTileId( int index ) {
		return this.tileIds[index];
	}
	
	public void setTileType( int index, int type ) {
		
		// Out-of-range indices are ignored here, unlike getTileType and getTileId, which index the
		// arrays directly.
		if ( index > -1 && index < this.cellCount ){
		
			this.tileTypes[index] = (byte)type;
		
		}	
	
	}

	public void setTileId( int index, int id ) {
		
		if ( index > -1 && index < this.cellCount ) {
			this.tileIds[index] = (short)id;
		}

	}	

	/**
	 * Clamps the camera tile between 0 and level size minus view size; at that far limit the pixel
	 * offset is set to 16 instead of 0.
	 */
	public void setCameraPosition( int x, int y ){
		
		this.cameraTileX = x;
		this.cameraTileY = y;
		this.offsetX = 0;
		this.offsetY = 0;

		if ( this.cameraTileX < 0) {

			this.cameraTileX = 0;

		} else if ( this.cameraTileX > (this.levelWidth - this.viewColumns) ) {

			this.cameraTileX = (this.levelWidth - this.viewColumns);
			this.offsetX = 16;

		}

		if ( this.cameraTileY < 0 ) {

			this.cameraTileY = 0;

		} else if ( this.cameraTileY > (this.levelHeight - this.viewRows) ) {

			this.cameraTileY = (this.levelHeight - this.viewRows);
			this.offsetY = 16;

		}		
		
	}	
	
	
	public void setScrollSpeedX( int speedX ) {

		this.scrollSpeedX = speedX;

	}

	public int getCameraTileX(){
		
		return this.cameraTileX;
		
	}
	
	public int getCameraTileY(){
		
		return this.cameraTileY;
		
	}
	
	public int getOffsetX(){
		
		return this.offsetX;
		
	}
	
	public int getOffsetY(){
		
		return this.offsetY;
	
	}
	
	public void setOffsetY( int offsetY ){
		
		this.offsetY = offsetY;
	
	}
	
	public void setOffsetX( int offsetX ){
		
		this.offsetX = offsetX;
	
	}

	public int getViewRows() {

		return this.viewRows;

	}

	public int getViewColumns() {

		return this.viewColumns;

	}
	
	public int getLevelWidth() {

		return this.levelWidth;

	}

	public int getLevelHeight() {

		return this.levelHeight;

	}
	
	public int getScrollSpeedX(){
		
		return this.scrollSpeedX;
		
	}
	
	public int getScrollSpeedY(){
		
		return this.scrollSpeedY;
		
	}

// Left and right scrolling
	public void scrollLeft() {

		this.offsetX -= this.scrollSpeedX;

		// A negative offset wraps into the previous tile: tileWidth 16, speed 4, offset 2 at tile
		// 5 becomes offset 14 at tile 4; at tile 0 the position clamps to offset 0.
		if ( this.offsetX < 0 ){
			
			this.offsetX += this.tileWidth;
			this.cameraTileX -= 1;
			
			if ( this.cameraTileX < 0 ) {
			
				this.cameraTileX = 0;
				this.offsetX = 0;
				
			}
			
		}
		
	}	
	
	public void scrollRight(){
		
		this.offsetX += this.scrollSpeedX;
		
		// Strictly greater, so the offset may rest at a full tileWidth; past the last camera tile
		// it is held there, which canScrollRight reports as the end.
		if ( this.offsetX > this.tileWidth ) {
			
			this.offsetX -= this.tileWidth;
			this.cameraTileX += 1;
			
			if ( this.cameraTileX > (this.levelWidth-this.viewColumns) ){
				
				this.cameraTileX  = (this.levelWidth-this.viewColumns);
				this.offsetX = this.tileWidth;
				
			}
			
		}
		
	}
	
	public void scrollUp(){
		
		this.offsetY -= this.scrollSpeedY;
		
		// Same wrapping and clamping as scrollLeft, on the vertical axis.
		if ( this.offsetY < 0 ) {
		
			this.offsetY += this.tileHeight;
			this.cameraTileY -= 1;
				
			if ( this.cameraTileY < 0 ) {
			
				this.cameraTileY = 0;
				this.offsetY = 0;
				
			}
			
		}
		
	}
	
	public void scrollDown(){

		this.offsetY += this.scrollSpeedY;

		// Same as scrollRight, on the vertical axis.
		if ( this.offsetY > this.tileHeight ) {
	
			this.offsetY -= this.tileHeight;
			this.cameraTileY += 1;
			
			if ( this.cameraTileY > (this.levelHeight-this.viewRows) ) {
				
				this.cameraTileY  = (this.levelHeight-this.viewRows);
				this.offsetY = this.tileHeight;
			
			}
			
		}

	}
	
	public boolean canScrollLeft(){

		if ( this.offsetX <= 0 && this.cameraTileX <= 0 ){

			return false;
			
		}
		
		return true;
	
	}
	
	public boolean canScrollRight(){

		if ( this.offsetX >= this.tileWidth  && this.cameraTileX >= (this.levelWidth-this.viewColumns) ){

			return false;
			
		}
		
		return true;
	
	}
	
	public boolean canScrollUp(){
	
		if ( this.offsetY <= 0  && this.cameraTileY <= 0 ){

			return false;
			
		}
		
		return true;

	}
	
	public boolean canScrollDown(){
	
		if ( this.offsetY >= this.tileHeight  && this.cameraTileY >= (this.levelHeight - this.viewRows) ){
	
			return false;
			
		}
		
		return true;
		
	}

	
	/**
	 * Each cell's screen position is its view column and row times the tile size minus the pixel
	 * offset; the clip is set to that cell and tileImage is drawn shifted left by tileIds so only
	 * its tile shows. GameScreen.paint then gets the cell's type, position and index, and the clip
	 * stays at the last cell.
	 */
	public void drawTiles( Graphics gr ){
	
 		for (int y = 0; y < this.viewRows; ++y ) {
		
			for ( int x = 0; x < this.viewColumns; ++x ) {

	 			int ox = x * this.tileWidth  - this.offsetX;
				int oy = y * this.tileHeight  - this.offsetY;
		
				gr.setClip( ox, oy, this.tileWidth, this.tileHeight );
			
				int viewCellIndex = cellIndex( x + this.cameraTileX, y + this.cameraTileY );
	
				gr.drawImage( this.tileImage, ox - this.tileIds[viewCellIndex] , oy, Graphics.TOP | Graphics.LEFT );
				
				this.renderer.paint( gr, this.tileTypes[viewCellIndex], ox, oy, viewCellIndex );
			}
		
		}
 
	}

}
