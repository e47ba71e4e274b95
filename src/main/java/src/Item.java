/*
 * Defines the pick-ups placed on itemMap. Each entry of itemTypes is indexed by its map code, and
 * its act applies an effect to the shared counters in the game state. Codes 0, 11 and 14 do
 * nothing.
 */
package src;

import static src.MinersDelight.*;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;

public abstract class Item {
	Image img;
	public static Random Ritems = new Random();
	public Item(Image image){img=image;}
	public abstract void act();
	public void draw(int x,int y,Graphics g){
		// Code 0 has no image, so nothing is drawn for it.
		if(img!=null)g.drawImage(img, x, y,null);
	}
	/**
	 * The order must match the codes that Actor.act tests: 10 and 13 for closed chests, 11 and 14
	 * for opened ones.
	 */
	public static Item[] itemTypes = {
		new Item(null){
			public void act(){}}, //0
		new Item(Sprite.itemSprites[0][0]){//coins
			public void act(){coins+=5;}},
		new Item(Sprite.itemSprites[0][1]){
			public void act(){coins+=10;}},
		new Item(Sprite.itemSprites[0][2]){
			public void act(){coins+=15;}},
		new Item(Sprite.itemSprites[0][3]){
			public void act(){coins+=20;}},
		
		new Item(Sprite.itemSprites[1][0]){//gem piece
			public void act(){gemShards++;}},
		new Item(Sprite.itemSprites[1][1]){//g
			public void act(){blueGem++;}},
		new Item(Sprite.itemSprites[1][2]){//g
			public void act(){greenGem++;}},
		new Item(Sprite.itemSprites[1][3]){//g
			public void act(){redGem++;}},
		
		new Item(Sprite.itemSprites[2][0]){//key to unlock chest
			public void act(){keyCount++;}},
		new Item(Sprite.itemSprites[2][1]){//chest, opened with one key
			public void act(){
				if(keyCount>0)keyCount--;
				// Adds 10, 15 or 20 coins.
				coins+=10+Ritems.nextInt(3)*5;
			}},
		new Item(Sprite.itemSprites[2][2]){//opened chest
			public void act(){}},
		new Item(Sprite.itemSprites[2][3]){//door key
			public void act(){doorKey=true;}}, 
		new Item(Sprite.itemSprites[2][4]){//Froze chest, opened with two keys
			public void act(){
				if(keyCount>1)keyCount-=2;
				// Adds 15 to 50 coins in steps of 5.
				coins+=15+Ritems.nextInt(8)*5;
			}},
		new Item(Sprite.itemSprites[2][5]){//opened froze chest
			public void act(){}},
		};
	
	
}
