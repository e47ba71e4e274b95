/*
 * Loads every game image from classpath resources once, when the class is initialised, and cuts
 * sprite sheets into grids of equal cells. Sheets are indexed [column][row], so Actor's
 * img[direction][state] reads each column as one facing and its rows as animation frames. Helper
 * methods mirror images and rotate them pixel by pixel, using MinersDelight.Start as the image
 * observer and image factory.
 */
package src;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Sprite {
	
	public static BufferedImage getbuff(String s){
		// Returns null if reading fails with an IOException.
		try{return ImageIO.read(Sprite.class.getResource(s));}
		catch(IOException exception){return null;}
	}

	public static Image sprite(int x, int y, int w, int h,BufferedImage source) {
		return source.getSubimage(x, y, w, h);
	}
	
	public static Image horizontalflip(int x, int y, int w, int h,BufferedImage source) {
		BufferedImage temp = source.getSubimage(x, y, w, h);
		
		int tempW = temp.getWidth();
		int tempH = temp.getHeight();

		BufferedImage dimg = new BufferedImage(tempW,tempH, temp.getType());


		Graphics2D g = dimg.createGraphics();
		// Swapping the source x corners, from tempW to 0, draws the cell mirrored left to right.
		g.drawImage(temp, 0, 0, tempW, tempH,
		tempW, 0, 0, tempH, null);
		g.dispose();
		return dimg;
	}
	
	public static BufferedImage[][] horizontalflipSet(BufferedImage[][] src){
		// Assumes a rectangular grid, with every row sized like src[0].
		BufferedImage[][] flipped = new BufferedImage[src.length][src[0].length];
		for(int i = 0;i<src.length;i++){
			for(int j = 0; j<src[0].length;j++){
				flipped[i][j]=(BufferedImage)Sprite.horizontalflip(0,0,src[i][j].getWidth(),src[i][j].getHeight(),src[i][j]);
			}
		}
		return flipped;
	}
	
	public static BufferedImage[][] imaging(BufferedImage image,int cellW,int cellH){
		// Partial cells at the right or bottom edge are dropped: a 100 by 80 sheet with 40 pixel
		// cells gives a 2 by 2 grid.
		BufferedImage[][] result = new BufferedImage[image.getWidth()/cellW][image.getHeight()/cellH];
		for(int col = 0;col<image.getWidth()/cellW;col++){
			for(int row = 0;row<image.getHeight()/cellH;row++){
				result[col][row]=(BufferedImage) sprite(col*cellW,row*cellH,cellW,cellH,image);
			}
		}
		return result;
	}
	
	
	  public static Image Rotate(Image img, double cx,double cy, double degree){ 
		  // Each output pixel is mapped back into the source. Using the negated angle for that
		  // reverse lookup produces the requested rotation without holes.
		  degree = -degree;
	        int w=img.getWidth(MinersDelight.Start);  
	        int h=img.getHeight(MinersDelight.Start);  
	        int[] pixels=new int[w*h];  
	        int[]newpixels=new int[w*h];  
	    
	        PixelGrabber pg=new PixelGrabber(img,0,0,w,h,pixels,0,w);  
	        try{  
	            pg.grabPixels();  
	        }  
	        catch(InterruptedException e){  
	            System.err.println("interrupted waiting for pixels!");  
	            // Returns null instead of an image when pixel grabbing is interrupted.
	            return null;  
	        }  
	        if((pg.getStatus()&ImageObserver.ABORT)!=0){  
	            System.err.println("image fetch aborted or errored");  
	            return null;  
	        }  
	        for(int yy=0;yy<h;yy++){
	            for(int xx=0;xx<w;xx++){

	                int color[] = new int[]{0,0,0,0};
	                int pixel = 0;
	                	double newx= (xx-cx)*Math.cos(Math.toRadians(degree))- (yy-cy)*Math.sin(Math.toRadians(degree))+cx;
	                	double newy= (xx-cx)*Math.sin(Math.toRadians(degree))+ (yy-cy)*Math.cos(Math.toRadians(degree))+cy;
	             
	                	// Uses nearest-pixel sampling; points that fall outside the image stay
	                	// fully transparent, with every channel zero.
	                	if(Math.round(newx)>=0&&Math.round(newx)<w&&Math.round(newy)>=0&&Math.round(newy)<h){
		                pixel=pixels[(int)(Math.round(newy)*w+Math.round(newx))];
		                int alpha=(pixel>>24)&0xff;
		                int red=(pixel>>16)&0xff;
		                int green=(pixel>>8)&0xff;
		                int blue=(pixel)&0xff;
		                color = new int[]{alpha,red,green,blue};
	                	}
	                // Packs the four channels back into one ARGB int.
	                newpixels[yy*w+xx]=color[0]<<24|color[1]<<16|color[2]<<8|color[3];//alpha, red, green, blue
	              
	            }  
	        }  
	        return getImageFromArray(newpixels,w,h);  
	    }  
	    public static Image getImageFromArray(int[] pixels,int width,int height){//converts an array to an image  
	        // The array is read row by row, with the scan width equal to the image width.
	        return MinersDelight.Start.createImage(new MemoryImageSource(width,height,pixels,0,width));  
	    }  
	
	
	public static Image menu = getbuff("teststartmenu.png");
	public static Image menuover = getbuff("menuover.png");
	public static Image gameOver = getbuff("gameover.png");
	
	public static Image dirt = getbuff("dirt2.png");
	public static Image dirtwallL = getbuff("dirtwalllower.png");
	public static Image dirtwallLt = getbuff("dirtwalllowest.png");
	public static Image dirtwallU = getbuff("dirtwallupper.png");
	public static Image stonewallL = getbuff("stonewalllower.png");
	public static Image stonewallU = getbuff("stonewallupper.png");
	public static Image blackwallL = getbuff("blackwalllower.png");
	public static Image blackwallU = getbuff("blackwallupper.png");
	public static Image grassLt = getbuff("grasslowest2.png");
	public static Image grassL = getbuff("grasslower.png");
	public static Image grassU = getbuff("grassupper.png");
	public static Image[] gems = 	{getbuff("gemswall1.png"),getbuff("gemswall2.png"),getbuff("gemswall3.png")};
	/**
	 * Tile sheets use 40 pixel cells, matching the 40 pixel grid that Actor draws on.
	 */
	public static Image[][] playerSprite = imaging(getbuff("baseplayer.png"),40,40);
	public static Image[][] itemSprites = imaging(getbuff("items.png"),40,40);
	/**
	 * Digit glyphs are 16 by 23 pixels, and their backings are 16 by 29.
	 */
	public static Image[][] numbers = imaging(getbuff("numbers.png"),16,23);
	public static Image[][] numback = imaging(getbuff("numback.png"),16,29);
	public static Image infoback = getbuff("infoback.png");
	
	public static Image doorclosed = getbuff("doorclosed.png");
	
	
	public static Image[][] hearts = imaging(getbuff("hearts.png"),24,22);
	public static Image[][] shroud = imaging(getbuff("shadows.png"),40,40);
	public static Image[][] slimeSprite = imaging(getbuff("slime.png"),40,40);
	
	
}
