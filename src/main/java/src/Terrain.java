/*
 * Describes the map tile kinds. The terrain array is indexed by the codes stored in the map, and
 * each kind holds a solid flag and one image per draw layer.
 */
package src;

import java.awt.Graphics;
import java.awt.Image;

public class Terrain {
	Image[] img;
	boolean solid;
	
	public Terrain(Image[] images,boolean isSolid){
		img=images;solid=isSolid;
	}
	public void draw(int x, int y, Graphics g, int index) {
		// Layers beyond the array, or holding null, draw nothing, so most kinds appear on only a
		// few layers.
		if(index<img.length&&img[index]!=null){
			
			// Images are placed 20 pixels up and left of the given point, half of the 40 pixel
			// grid that Actor uses.
			g.drawImage(img[index],x-20,y-20,null);
		}
	}
	public boolean getSolid(){
		return solid;
	}
	/**
	 * The door, code 8, is not solid; Actor starts the next game when the player stands on it
	 * while holding doorKey.
	 */
	public static Terrain[] terrain = {
		//0 dirt,nonsolid
		//1 grass,nonsolid
		//2 dirt wall,solid
		//3 stone wall,solid
		//4 absolute wall,solid
		//5-7 small gem wall,solid
		//8 door
		new Terrain( new Image[] {Sprite.dirt},false),
		new Terrain( new Image[] {null,Sprite.grassLt,null,Sprite.grassL,Sprite.grassU},false),
		new Terrain( new Image[] {null,null,null,null,null,Sprite.dirtwallLt,Sprite.dirtwallL,Sprite.dirtwallU},true),
		new Terrain( new Image[] {null,null,null,null,null,Sprite.dirtwallLt,Sprite.stonewallL,Sprite.stonewallU},true),
		new Terrain( new Image[] {null,null,null,null,null,Sprite.dirtwallLt,Sprite.blackwallL,null,Sprite.blackwallU},true),
		new Terrain( new Image[] {null,null,null,null,null,Sprite.dirtwallLt,Sprite.stonewallL,Sprite.gems[0]},true),
		new Terrain( new Image[] {null,null,null,null,null,Sprite.dirtwallLt,Sprite.stonewallL,Sprite.gems[1]},true),
		new Terrain( new Image[] {null,null,null,null,null,Sprite.dirtwallLt,Sprite.stonewallL,Sprite.gems[2]},true),
		new Terrain( new Image[] {null,null,Sprite.doorclosed},false)
		
	};
}
