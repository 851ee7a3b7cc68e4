/*
 * Draws a rounded, bordered panel of word-wrapped, horizontally centred text with a vertical
 * scrollbar. The text uses either a device Font or a bitmap font whose glyph widths and strip
 * offsets come from a built-in table. A layout method must run before painting: layoutFontText or
 * layoutImageText scans the text twice, first counting wrapped lines to size the lines array and
 * the scrollbar thumb, then filling the array. paintText or paintWithShadow then draws the frame,
 * the scrollbar and the window of lines starting at scrollIndex. scrollUp and scrollDown move that
 * window by scrollBy lines and move the thumb with it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPanel {


	private int x;
	private int y;
	private int cornerRadius;

	private int fillColor;
	private boolean backgroundVisible;

	private int borderColor;
	private int borderWidth;

	private boolean scrollbarVisible;
	private int scrollbarX;
	private int scrollbarY;
	private int scrollbarWidth;
	private int scrollbarColor;
	private int thumbColor;
	private int thumbFillColor;

	private int margin;
	private int thumbSize;
	private int thumbY;
	private int thumbHeight;
	private int height;
	private int width;
	private int textColor;
	private Font font;

	/**
	 * Total wrapped lines from the last layout; lineNumbersVisible is how many whole rows of
	 * charHeight plus lineSpacing fit in height.
	 */
	private int lineNumbers;
	private int lineNumbersVisible;
	private int scrollIndex;
	private int scrollBy;
	/**
	 * Pixel height of the scrollbar track: visible rows times row height, minus margin.
	 */
	private int contentHeight;

	private int textPadX;
	private int textOffsetY;

	private int textSpacing;
	private int lineSpacing;

	private static char wordSeparatingChar = ' ';
	private static char newLineChar = '#';

	private byte charHeight;
	/**
	 * Glyph width and x offset within sourceImage, indexed by char code; filled only by
	 * loadCharTable, and characters it does not list keep width 0.
	 */
	private byte[] charWidths = new byte[256];
	private short[] charOffsets = new short[256];

	private Image sourceImage;
	private boolean usesFont;

	private String[] lines;
	/**
	 * Added to thumbHeight on every scroll step; computed only by layoutFontText and can be
	 * negative.
	 */
	private int pixelCorrection;

	//----- public methods -----

	public void setY( int Y ){
		// setX and setY move the text and frame only; scrollbarX, scrollbarY and thumbY keep the
		// values derived at construction or layout.
		y = Y;
	}

	public void setX( int X ){
		x = X;
	}


	/**
	 * Padding and top offset default to borderWidth so text starts inside the border; the end
	 * squares and thumb are scrollbarWidth minus two margins wide, e.g. 6 pixels for an 8-pixel
	 * bar.
	 */
	public TextPanel( int X, int Y, int width, int height, int cornerRadius, int borderWidth, int fillColor, int borderColor, int scrollbarWidth ){

		this.x = X;
		this.y = Y;
		this.height = height;
		this.width = width;
		this.cornerRadius = cornerRadius;
		this.borderWidth = borderWidth;

		this.fillColor = fillColor;
		this.borderColor = borderColor;

		setTextOffsetY( borderWidth );
		setPaddingX( borderWidth );

		this.margin = 1;
		this.scrollbarWidth = scrollbarWidth;
		this.thumbSize = this.scrollbarWidth - (this.margin << 1);
		this.scrollbarY = this.y;
		this.scrollbarX = (this.x + this.width) - scrollbarWidth;
		this.scrollbarColor = 0x111111;
		this.thumbColor = 0xff6600;
		this.thumbFillColor = this.thumbColor;

		this.backgroundVisible = true;
		this.scrollbarVisible = true;

	}

	public void toggleBackground(){
		backgroundVisible = !backgroundVisible;
	}

	public void toggleScrollbar(){
		scrollbarVisible = !scrollbarVisible;
	}

	/**
	 * Wraps at spaces and at '#', which forces a break and is turned into a space in the stored
	 * lines; textSpacing is 0 here. When every line fits, scrollBy is set to 0 so the scroll
	 * methods do nothing.
	 */
	public void layoutFontText( String text, int lineSpacing, int scrollBy, Font font, int textColor ){
		System.out.println( "START LOADING TEXT" );
		usesFont = true;
		this.charHeight = (byte)font.getHeight();
		this.font = font;
		this.textColor = textColor;

		this.textSpacing = 0;
		this.lineSpacing = lineSpacing;
		this.scrollBy = scrollBy;

		// Whole rows only: height 60 with a 12-pixel font and lineSpacing 3 gives 4 visible lines.
		this.lineNumbersVisible = (this.height / (this.charHeight + this.lineSpacing));
		this.scrollIndex = 0;
		// The thumb starts just below the top end square.
		this.thumbY = this.y + (this.thumbSize + (this.margin << 1));

		// Wrapping width excludes the scrollbar column; cursor counts pixels on the current line,
		// startCursor is where that line begins in text, and spaceCursor is the last space that
		// may end it.
		int pixelsLeft = this.width - this.scrollbarWidth;
		int cursor = 0;
		int startCursor = 0;
		int spaceCursor = 0;
		int lineIndex = 0;
		this.lineNumbers = 0;


		for ( int i = 0; i < text.length(); ++i ) {
			cursor += font.charWidth( text.charAt(i) ) + this.textSpacing;

			if ( text.charAt(i) == wordSeparatingChar || text.charAt(i) == newLineChar  ) {

				// A space becomes the candidate break while the line still fits, or when none has
				// been recorded on this line yet (spaceCursor is before startCursor). Example with
				// 5-pixel characters and 30 usable pixels, "AAA BBB CCC": the space at 3 is
				// recorded at 20 pixels, the space at 7 arrives at 40, so the line ends before
				// index 3 and scanning restarts at index 4.
				if ( ( cursor < pixelsLeft || spaceCursor <= startCursor ) && text.charAt( i ) != newLineChar ) {
					// word(s) doesn't fill the whole line so add next word to the line; a word wider than the line ends it here
					spaceCursor = i;
				} else {
					// line is full, move to the next one
					cursor = 0;
					this.lineNumbers++; // line has filled so we have to increase line numbers by 1;
					// For '#', the break moves one character on, so "AB #CD" yields the lines "AB"
					// and "CD" without the '#'.
					if ( text.charAt( i ) == newLineChar  ) spaceCursor++;
					// Jumping back to the recorded space makes the loop rescan the overflowing
					// word as the start of the next line.
					i = spaceCursor;
					startCursor = spaceCursor + 1;

				}

			}

		}

		// Text after the last break is still pending; if it is wider than the line it is split
		// once more at the last recorded space and adds two lines, otherwise one. In the example
		// "BBB CCC" measures 35 pixels, giving "BBB" and "CCC", so lineNumbers ends at 3.
		if ( cursor > 0 ) {

			if ( cursor > pixelsLeft ) {

				this.lineNumbers += 2;
			} else {

				this.lineNumbers++; // last line segment is shorter than window width

			}

		}

System.out.println( "LINE_NUMBERS: =" + this.lineNumbers );
System.out.println( "LINE_NUMBERS_WND: =" + this.lineNumbersVisible );
		this.lines = new String[this.lineNumbers];

		// Prefilled with empty strings, so a slot the second pass does not assign draws nothing.
		for ( int i = 0; i < this.lineNumbers; ++i ) {
			this.lines[i] = "" ;
		} 

		// reset values
		lineIndex = 0;
		// The second pass repeats the same wrapping decisions from the start, now copying each
		// line instead of counting it.
		cursor    = 0;
		startCursor = 0;
		spaceCursor = 0;
		
		// calculate how many pixels there will be in the text segment

		this.contentHeight = ( this.lineNumbersVisible * (this.charHeight + lineSpacing ) ) - this.margin;
		
		// CALCULATE THUMB HEIGHT
		int tmpH = 1;
		if ( (this.lineNumbers - this.lineNumbersVisible) > 0 ) {

			// The track between the end squares is height minus four margins minus two thumbSizes,
			// shared among one position plus one per scroll step. Example: height 60, margin 1,
			// thumbSize 6 give 44; 10 lines with 4 visible and scrollBy 2 give 6/2+1 = 4
			// positions, so thumbHeight is 11.
			tmpH = ( (this.height - ( this.margin << 2 ) ) - ( this.thumbSize << 1 ) );
			this.thumbHeight = tmpH / ( ( this.lineNumbers - this.lineNumbersVisible ) / this.scrollBy + 1 );

		} else {
		
			this.thumbHeight = 0;
		
		}

		// CALCULATE the difference betwen what is visible and the scrollbar
		tmpH = this.height - this.thumbHeight * ( this.lineNumbers - this.lineNumbersVisible );

		// tmpH equals height only when thumbHeight or the overflow is 0; scrollBy 0 then makes
		// scrollUp and scrollDown return at once.
		if ( tmpH == this.height ) {

			// correction is equal the whole scrollbar so basically we can fit all the lines on screen at the same time
			this.scrollBy = 0;
			tmpH = 0;
			this.pixelCorrection = 0;

		}
		else {
		
			// Continuing the example, 60 - 11*6 = -6 over 6/2 = 3 steps gives -2, so each scroll
			// moves the thumb 9 pixels.
			this.pixelCorrection  = tmpH / Math.max( 1, (this.lineNumbers - this.lineNumbersVisible) / this.scrollBy );
		
		}

		System.out.println( "korekta = " + tmpH );
		System.out.println(  this.pixelCorrection );

		for ( int i = 0; i < text.length(); ++i ) {
			cursor += font.charWidth( text.charAt(i) ) + this.textSpacing;

			if ( text.charAt(i) == wordSeparatingChar || text.charAt(i) == newLineChar  ) {

				if ( ( cursor < pixelsLeft || spaceCursor <= startCursor ) && text.charAt( i ) != newLineChar ) {

					// word(s) doesn't fill the whole line so add next word to the line; a word wider than the line ends it here
					spaceCursor = i;

				} else {
					// Takes the text from the line start up to, but not including, the recorded
					// space.
					this.lines[lineIndex] = text.substring( startCursor, spaceCursor );
					this.lines[lineIndex] = this.lines[lineIndex].replace(newLineChar, wordSeparatingChar);

					System.out.println( this.lines[lineIndex] );

					cursor = 0;

					// WORKAROUND (INCREASE spaceCursor) for not adding wordSeparatingChar to next line
					if ( text.charAt( i ) == newLineChar  ) spaceCursor++;

					startCursor = spaceCursor+1;
					// i lands on the space so the loop increment resumes at startCursor.
					i = startCursor - 1;
					// line is full, move to the next one
					lineIndex++;

				}

			}

		}


		// handle left the last word
		if ( cursor > 0 ) {

			if ( cursor > pixelsLeft ) {

				// The last two slots take the pending text split at the last recorded space,
				// matching the two lines counted in the first pass.
				this.lines[ this.lineNumbers - 2 ] = text.substring( startCursor, spaceCursor );
				this.lines[ this.lineNumbers - 1 ] = text.substring( spaceCursor+1, text.length() );

				this.lines[ this.lineNumbers - 2 ] = this.lines[this.lineNumbers - 2 ].replace(newLineChar, wordSeparatingChar);
				this.lines[ this.lineNumbers - 1 ] = this.lines[this.lineNumbers - 1 ].replace(newLineChar, wordSeparatingChar);

				System.out.println( this.lines[ this.lineNumbers - 2 ] );
				System.out.println( this.lines[ this.lineNumbers - 1 ] );
			} else {

				this.lines[ this.lineNumbers - 1 ] = text.substring( startCursor, text.length() );
				this.lines[ this.lineNumbers - 1 ] = this.lines[this.lineNumbers - 1 ].replace(newLineChar, wordSeparatingChar);
				System.out.println( this.lines[ this.lineNumbers - 1 ] );

			}

		}
System.out.println("FINISHED LOADING TEXT");
	}
	
	/**
	 * Fixes the bitmap font at 7 pixels high; each glyph's offset is the sum of the widths listed
	 * before it, e.g. 'A' at 0, 'B' at 5 and 'J' at 43 after eight 5-pixel letters and the 3-pixel
	 * 'I'.
	 */
	private void loadCharTable(){
		
		this.charHeight = 7;
		
		int[] index = { 'A','B','C','D','E','F','G','H','I','J','K',
		'L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','0',
		'1','2','3','4','5','6','7','8','9',196,214,220, '!',':',' ',',' };
		
		short[] width = { 5,5,5,5,5,5,5,5,3,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
							5,5,5,2,5,5,5,5,5,5,5,5,5,5,5,1,1,5,2 };
	
		int offset = 0;
		
		for( int i = 0; i< index.length; ++i ){
			
			this.charWidths[index[i]] = (byte)width[i];
			this.charOffsets[index[i]] = (short)offset;
			
			offset += this.charWidths[index[i]];
		
		}
	
	}
	
	/**
	 * Same two-pass wrapping as layoutFontText, using the bitmap glyph widths plus space after
	 * every character; only spaces break lines. pixelCorrection is not computed and scrollBy is
	 * kept even when every line fits, so scrolling relies on the clamps in scrollUp and
	 * scrollDown.
	 */
	public void layoutImageText( String text, int space, int lineSpacing, int scrollBy, Image img, String charTab ) {
		this.sourceImage = img;
		usesFont = false;
		
		this.loadCharTable();
	
		this.textSpacing = space;
		this.lineSpacing = lineSpacing;
		this.scrollBy = scrollBy;

		this.lineNumbersVisible = (this.height / (this.charHeight + this.lineSpacing));
		this.contentHeight = ( this.lineNumbersVisible * (this.charHeight + lineSpacing ) ) - this.margin;
		this.scrollIndex = 0;
		this.thumbY = this.y + (this.thumbSize + (this.margin << 1));

		int pixelsLeft = this.width - this.scrollbarWidth;
		int cursor = 0;
		int startCursor = 0;
		int spaceCursor = 0;
		int lineIndex = 0;
		this.lineNumbers = 0;
	
		for ( int i = 0; i < text.length(); ++i ) {
			// Characters outside the table add only textSpacing.
			cursor += this.charWidths[ text.charAt(i) ] + this.textSpacing;

			if ( text.charAt(i) == wordSeparatingChar ) {

				// The same rule as in layoutFontText written the other way round: break only once
				// the line is past pixelsLeft and a space on this line was recorded.
				if ( cursor > pixelsLeft && spaceCursor > startCursor ) {

					System.out.println( text.substring( startCursor, spaceCursor ) );

					// line is full, move to the next one
					cursor = 0;
					startCursor = spaceCursor + 1;
					i = startCursor - 1;
					this.lineNumbers++; // line has filled so we have to increase line numbers by 1;

				} else {

					// word(s) doesn't fill the whole line so add next word to the line; a word wider than the line ends it here
					spaceCursor = i;
				
				}

			}
	
		}
	
		if ( cursor > 0 ) {

			if ( cursor > pixelsLeft ) {

				System.out.println( text.substring( startCursor, spaceCursor ) );
				System.out.println( text.substring( spaceCursor+1, text.length() ) );

				this.lineNumbers += 2;

			} else {

				System.out.println( text.substring( startCursor, text.length() ) );

				this.lineNumbers++; // last line segment is shorter than window width

			}

		}
		this.lines = new String[this.lineNumbers];

		// reset values
		lineIndex = 0;
		cursor    = 0;
		startCursor = 0;
		spaceCursor = 0;

		// scale the size of the thumb
		if ( (this.lineNumbers - this.lineNumbersVisible) > 0 ) {

			// Same thumb sizing as layoutFontText.
			this.thumbHeight = ( (this.height - ( this.margin << 2 ) ) - ( this.thumbSize << 1 ) ) / ( ( this.lineNumbers - this.lineNumbersVisible ) / this.scrollBy + 1 );

		} else {

			this.thumbHeight = 0;

		}

		for ( int i = 0; i < text.length(); ++i ) {
			cursor += this.charWidths[ text.charAt(i) ] + this.textSpacing;

			if ( text.charAt(i) == wordSeparatingChar ) {

				if ( cursor > pixelsLeft && spaceCursor > startCursor ) {

					this.lines[lineIndex] = text.substring( startCursor, spaceCursor );
					
					cursor = 0;
					startCursor = spaceCursor+1;
					i = startCursor - 1;

					// line is full, move to the next one
					lineIndex++;

				} else {

					// word(s) doesn't fill the whole line so add next word to the line; a word wider than the line ends it here
					spaceCursor = i;

				}

			}

		}


		// handle left the last word
		if ( cursor > 0 ) {

			if ( cursor > pixelsLeft ) {

				this.lines[ this.lineNumbers - 2 ] = text.substring( startCursor, spaceCursor );
				this.lines[ this.lineNumbers - 1 ] = text.substring( spaceCursor+1, text.length() );

			} else {

				this.lines[ this.lineNumbers - 1 ] = text.substring( startCursor, text.length() );

			}

		}
	}

	/* GRAPHIC */

	public void drawText( Graphics g, int x, int y, String text, int space ) {
	
		// Draws a string glyph by glyph, clipping each to the panel's right edge and to its top or
		// bottom edge; drawing stops at the first glyph whose left edge is left of the panel.
		// Bitmap glyphs are cut from the strip by drawing the whole image shifted left by the
		// glyph's offset inside a glyph-sized clip. The right limit uses the full width including
		// the scrollbar column, and the clip is left at the last glyph's rectangle.
		int cht = this.charHeight;
		int posX = 0;
		
		int minX = x;
		int maxX = this.x + this.width;
		
		int maxY = this.y + this.height;
		
		int clipX;
		int clipY;
		int clipW;
		int clipH;
		
		if ( !usesFont ) {
			for ( int i = 0; i < text.length(); ++i ) {
				
				int cw = this.charWidths[ text.charAt(i) ];
				
				clipX = minX + posX;
				clipY = y;
				clipW = cw;
				clipH = cht;
			
				if( clipX < this.x ) return; 
	
				if( clipX + clipW > maxX ) {
				
					clipW -= ( (clipX+clipW) - maxX );

				}
			
				// Only one vertical trim applies per glyph: above the top the clip's top moves
				// down to the panel top, otherwise its bottom is cut at the panel bottom.
				if( y < this.y ) {
			
					clipY += this.y-y;
					clipH -= this.y-y;
				
				}
				else
				if( y + clipH > maxY ) {
					
					clipH -= ( (y+clipH) - maxY );
				
				}
						
				g.setClip( clipX, clipY, clipW, clipH  );	
				
				g.drawImage( this.sourceImage, clipX - this.charOffsets[ text.charAt(i) ], y, Graphics.TOP | Graphics.LEFT );

				posX += cw + space;
			}
	
		} else {
		
			for ( int i = 0; i < text.length(); ++i ) {
				
				int cw =  this.font.charWidth( text.charAt(i) );
				
				clipX = minX + posX;
				clipY = y;
				clipW = cw;
				clipH = cht;
			
				if( clipX < this.x ) return; 
	
				if( clipX + clipW > maxX ) {
				
					clipW -= ( (clipX+clipW) - maxX );

				}
			
				if( y < this.y ) {
			
					clipY += this.y-y;
					clipH -= this.y-y;
				
				}
				else
				if( y + clipH > maxY ) {
					
					clipH -= ( (y+clipH) - maxY );
				
				}
						
				g.setClip( clipX, clipY, clipW, clipH  );	
				
				g.drawChar( text.charAt(i), clipX, y, Graphics.TOP | Graphics.LEFT );
				
				posX += cw + space; 
			}
			
		}
	
	}
	
	/**
	 * Line i is drawn at y + textOffsetY + i rows, centred in the text column after textPadX.
	 */
	public void paintText( Graphics g ) {

		this.paintFrame( g );

		// how many lines to display
		int linesToDisplay = this.lineNumbersVisible;
		// With fewer lines than rows, only those are drawn so the array is not read past its end.
		if ( this.lineNumbers < this.lineNumbersVisible ) {

			linesToDisplay = this.lineNumbers;

		}

		// set colors
		g.setColor( this.textColor );
		if ( this.font != null ) g.setFont( this.font );

		int offsetY = 0;

		//DRAW TEXT
		for ( int i = 0; i < linesToDisplay ; ++i ) {

			this.drawText( g, this.x + this.textPadX + this.centerOffset( this.lines[ this.scrollIndex + i ] ),this.y + this.textOffsetY + offsetY + i * ( this.charHeight + this.lineSpacing ), this.lines[ this.scrollIndex + i ], this.textSpacing  );

		}

	}

	/**
	 * Each line is drawn first in black one pixel right and down, then in textColor over it. The
	 * colours only affect the Font path; bitmap glyphs keep the image's own pixels.
	 */
	public void paintWithShadow( Graphics g ) {

		this.paintFrame( g );

		// how many lines to display
		int linesToDisplay = this.lineNumbersVisible;
		if ( this.lineNumbers < this.lineNumbersVisible ) {

			linesToDisplay = this.lineNumbers;

		}

		// SET FONT
		g.setFont( this.font );

		g.setColor( 0 ); // shadow color

		int offsetY = 0;

		//SHADOW
		for ( int i = 0; i < linesToDisplay ; ++i ) {

			this.drawText( g, 1 + this.x + this.textPadX + this.centerOffset( this.lines[ this.scrollIndex + i ] ), 1 + this.y + this.textOffsetY + offsetY + i * ( this.charHeight + this.lineSpacing ), this.lines[ this.scrollIndex + i ], this.textSpacing );

		}

		g.setColor( this.textColor );
		//DRAW TEXT
		for ( int i = 0; i < linesToDisplay ; ++i ) {

			this.drawText( g, this.x + this.textPadX + this.centerOffset( this.lines[ this.scrollIndex + i ] ),this.y + this.textOffsetY + offsetY + i * ( this.charHeight + this.lineSpacing ), this.lines[ this.scrollIndex + i ] , this.textSpacing );

		}


	}

	/**
	 * Adds textSpacing after every character, including the last, with the same width source the
	 * layout used.
	 */
	private int measureText( String text ) {

		int linePixels = 0;

		if ( !usesFont ) {

			for ( int i = 0; i < text.length(); ++i ) {

				linePixels += this.charWidths[ text.charAt(i) ] + this.textSpacing;

			}

		} 
		else {

			for ( int i = 0; i < text.length(); ++i ) {

				linePixels += this.font.charWidth( text.charAt(i) ) + this.textSpacing;

			}
		}

		return linePixels;

	}
	private int centerOffset( String text ) {

		 // Half of the free width in the text column: 30 usable pixels and a 20-pixel line give 5.
		 // A wider line gives a negative offset, which can push the first glyph left of the panel
		 // so drawText draws nothing.
		 return (this.width - this.scrollbarWidth-this.measureText( text )) >> 1;

	}

	public void scrollUp() {

		if ( this.scrollBy <= 0 ) return;

		scrollIndex -= this.scrollBy;
		// After moving, scrollIndex is clamped to 0 and thumbY to just below the top end square.
		this.thumbY -= this.thumbHeight + this.pixelCorrection;

		if ( scrollIndex < 0 ) {

			scrollIndex = 0;
		
		}

		if ( this.thumbY < this.scrollbarY + this.thumbSize + (this.margin << 1 ) ) {

			this.thumbY = this.scrollbarY + this.thumbSize + (this.margin << 1 );

		}

	}

	public void scrollDown() {

		if ( this.scrollBy <= 0 ) return;

		scrollIndex += this.scrollBy;
		this.thumbY += this.thumbHeight + this.pixelCorrection;

		// Once the window would pass the last line, scrollIndex is pinned so the last line sits in
		// the bottom row, or to 0 when everything fits.
		if ( ( this.lineNumbers - ( scrollIndex + this.lineNumbersVisible ) ) <= 0 ) {

			scrollIndex = Math.max( 0, this.lineNumbers - this.lineNumbersVisible );
		
		}

		// Keeps the thumb above the bottom end square: scrollbarY 0, contentHeight 59, thumbHeight
		// 11 and thumbSize 6 cap thumbY at 59 - 12 - 7 = 40.
		if ( this.thumbY > this.scrollbarY + this.contentHeight - (this.thumbHeight + this.margin) - ( this.thumbSize + this.margin ) ) {

			this.thumbY = this.scrollbarY + this.contentHeight - (this.thumbHeight + this.margin) - ( this.thumbSize + this.margin );

		}

	}

	public void centerVertically() {
		
		// Centres all lines, not only the visible ones: height 60 and two 15-pixel rows give 15;
		// more lines than fit give a negative offset.
		this.textOffsetY = ( this.height - this.lineNumbers * ( this.charHeight + this.lineSpacing  ) ) >> 1;

	}

	public void setTextOffsetY( int Y ) {

		this.textOffsetY = Y;

	}


	public void setPaddingX( int X ) {

		this.textPadX = X;

	}

	/**
	 * The clip is reset to the panel before filling because drawText leaves it narrowed; the fill
	 * is drawn over the border colour, inset by borderWidth on every side.
	 */
	private void paintFrame( Graphics g ) {

		if( ! backgroundVisible ) {

			paintScrollbar( g );
			return;

		}
		g.setClip( this.x, this.y, this.width, this.height  );

		g.setColor( this.borderColor );
		g.fillRoundRect( this.x, this.y, this.width, this.height, this.cornerRadius, this.cornerRadius );

		g.setColor( this.fillColor );
		g.fillRoundRect( this.x + this.borderWidth, this.y + this.borderWidth, this.width - ( this.borderWidth << 1 ), this.height - ( this.borderWidth << 1 ), this.cornerRadius, this.cornerRadius );

		paintScrollbar( g );

	}

	private void paintScrollbar( Graphics g ) {

		if( ! scrollbarVisible ) return;

		// The track is filled to contentHeight, with a thumb-sized square inside each end and the
		// thumb at thumbY between them.
		g.setClip( this.scrollbarX, this.scrollbarY, this.scrollbarWidth, this.height  );

		g.setColor( this.scrollbarColor );
		g.fillRect( this.scrollbarX, this.scrollbarY, this.scrollbarWidth, this.contentHeight );

		g.setColor( this.thumbColor );
		g.fillRect( this.scrollbarX + this.margin, this.scrollbarY + this.margin, this.thumbSize, this.thumbSize  ); //TOP

		g.fillRect( this.scrollbarX + this.margin, this.scrollbarY + this.contentHeight - this.thumbSize - this.margin, this.thumbSize, this.thumbSize  );//BOTTOM

		int bottomLine = this.scrollbarY + this.contentHeight - (this.thumbSize + (this.margin << 1 ));
		int thNow = this.thumbY + this.thumbHeight;

		g.setColor( this.thumbFillColor );

		// THUMB
		g.fillRect( this.scrollbarX + this.margin, this.thumbY, this.thumbSize, this.thumbHeight  );

	}

}
