/*
 * Models a grid creature, either the player or an enemy, that stands on tile x,y and slides toward
 * a neighbouring tile by a fractional offset. walk, attack and aiAct start an action only when
 * action is 0. act then advances that action, picks up items under the player and returns action
 * to 0. Tile codes, item effects and path distances come from the statically imported game state,
 * such as pathMap, itemMap and Map.
 */
package src;

import static src.MinersDelight.*;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;

public class Actor {
	public static Random actorR = new Random();
	
	/*
	 * first index is the direction: 0 north, 1 east, 2 south, 3 west
	 * dir 0 for north 
	 */
	Image[][] img;
	int x;
	int y;
	int planX;
	int planY;
	double xOffSet=0;
	double yOffSet=0;
	int direction=2;
	int state = 0;
	//action 0 scenery,1 walking,2 attacking
	int action = 0;
	int actionInfo = 0;
	int health;
	int maxHealth;
	double speed = 85d/1000;
	// x,y are for current position
	public Actor(Image[][] images,int xx,int yy,int maxHp){
		img=images;
		// Health starts one below the maximum, so a slime built with 2 starts with 1.
		x=xx;planX=xx;y=yy;planY=yy;health=maxHp-1;maxHealth=maxHp;
	}
	public void newLoc(int xx,int yy,int dir){x=xx;y=yy;direction=dir;xOffSet=0;yOffSet=0;state=0;action=0;actionInfo=0;}
	/*
	 * for move
	 * 0 up
	 * 1 right
	 * 2 down
	 * 3 left
	 * */
	public void walk(int dir){
		if(action==0){
			// The actor turns to face dir even when the step is blocked; planX and planY change
			// only when the walk actually starts.
			direction=dir;
			if(!isSolid(dir,x,y)&&!actorCollision(this)){
				action=1;
				int[] locz = getNewLoc(dir,x,y);
				planX = locz[0];
				planY = locz[1];
			}
		}
	}
	public void attack(int dir){
		if(action!=0)return;
		direction=dir;
		action=2;
		damageActor(this);
	}
	private int damage = 1;
	public int getDamage(){
		return damage;
	}
	public void useItem(){
		int tryuse = getSolid(direction, x, y);
		switch(ItemType){
		case 1: //spear
			if(tryuse==2) setSolid(direction,x,y,0);
			break;
		case 2: //bomb
			// Gem walls 5, 6 and 7 are cleared and leave item codes 8, 6 and 7 on the tile.
			if(tryuse==2||tryuse==3) setSolid(direction,x,y,0);
			else if(tryuse==5){ 
				setSolid(direction,x,y,0);
				setItem(direction, x, y, 8);
			}else if(tryuse==6){ 
				setSolid(direction,x,y,0);
				setItem(direction, x, y, 6);
			}else if(tryuse==7){ 
				setSolid(direction,x,y,0);
				setItem(direction, x, y, 7);
			}
			
			break;
		}
	}
	// remember time is inversely proportional to action speed, so as humans tend to imagine them
	int actSpeed=25;
	int actSpeedRange = 10;
	int nextAct = 30;
	public void aiAct(){
		if((--nextAct)>0)return;
		if(action!=0)return;
		
		// Chooses the neighbour with the strictly smallest pathMap value; on a tie, the first
		// direction checked wins.
		int min = pathMap[x][y];
		int d = -1;
		for(int i = 0; i < 4;i++){
			int[] loc = getNewLoc(i,x,y);
			if(pathMap[loc[0]][loc[1]]<min){
				d=i;
				min=pathMap[loc[0]][loc[1]];
			}
		}
		// A random step is taken if no neighbour is lower, or if the lowest is still more than 3
		// away. If that step is blocked, nextAct is not reset, so it tries again on the next call.
		if(d==-1||min>3){
			walk(actorR.nextInt(4));
			if(action==0)return;
		}else if(min==0) {
			attack(d);
		}else walk(d);
		// The next decision waits between actSpeed+1 and actSpeed+actSpeedRange calls, which is 26
		// to 35 with the defaults.
		nextAct = actorR.nextInt(actSpeedRange)+actSpeed+1;
	}

	
	public void act(){
		switch(action){
		case 1:{
			switch(direction){
			case 0:{
				yOffSet-=speed;
				// The walk frame cycles four times per tile: an offset of 0.3 gives 2.4, which is
				// frame 2. At 0.085 per call, one step takes 12 calls.
				state=(int)(Math.abs(yOffSet)*8%4);
				if(yOffSet<=-1){yOffSet=0;y--;action=0;}
				break;
			}case 1:{
				xOffSet+=speed;
				state=(int)(Math.abs(xOffSet)*8%4);
				if(xOffSet>=1){xOffSet=0;x++;action=0;}
				break;
			}case 2:{
				yOffSet+=speed;
				state=(int)(Math.abs(yOffSet)*8%4);
				if(yOffSet>=1){yOffSet=0;y++;action=0;}
				break;
			}case 3:{
				xOffSet-=speed;
				state=(int)(Math.abs(xOffSet)*8%4);
				if(xOffSet<=-1){xOffSet=0;x--;action=0;}
				break;
			}
			}
			break;
		}case 2:{
			// actSpeed/7*6 uses integer math: 25/7 is 3, so the attack ends once nextAct drops
			// below 18.
			if(nextAct<(actSpeed/7*6))action=0;
			break;
		}
		}
		if(Player){//for player only
			int locType = MinersDelight.itemMap[x][y];
			if(locType!=0){
				// Chest codes 10 and 13 open only with enough keys and then become codes 11 and
				// 14, which are left alone. Every other item is applied and removed from the map.
				if(locType==10){
					if(keyCount>0){Item.itemTypes[locType].act();
					itemMap[x][y] = 11;
					}
				}else if(locType==13){
					if(keyCount>1){Item.itemTypes[locType].act();
					itemMap[x][y] = 14;
					}
				}else if(locType==11 || locType==14){
					
				}
				else{Item.itemTypes[locType].act();
				itemMap[x][y] = 0;}
			}
			if(Map[x][y]==8&&doorKey)MinersDelight.nextGame();
		}
	}
	public boolean Player = false;
	public void makePlayer(){Player=true;} 
	public int[] getPlannedLoc(){return new int[]{planX,planY};}
	/**
	 * Reports the nearest tile: x 3 with an offset of 0.6 reports 4.
	 */
	public int[] getLoc(){int[] re = {x,y,direction};
		if(xOffSet>=0.5)re[0]++;
		else if(xOffSet<-0.5)re[0]--;
		if(yOffSet>=0.5)re[1]++;
		else if(yOffSet<-0.5)re[1]--;
		return re;
	}
	public int getHealth(){
		return health;
	}
	public void addHealth(int amount){
		health+=amount;
	}
	public void fullHealth(){health=maxHealth;}
	
	private int drawType = 0;
	public void setDrawType(int type){
		drawType =type;
	}

	public void draw(Graphics g) {
		  switch(drawType){
		  case 0:{
		g.drawImage(img[direction][state],(int)((x+xOffSet)*40),(int)((y+yOffSet)*40),null);
		break;
		}case 1:{
			// Frames follow the clock, changing every 50 time units while attacking and every 150
			// otherwise.
			if(action==2)		g.drawImage(img[direction][(int)(currentTime%40000)/50%4],(int)((x+xOffSet)*40),(int)((y+yOffSet)*40),null);
			else g.drawImage(img[direction][(int)(currentTime%40000)/150%4],(int)((x+xOffSet)*40),(int)((y+yOffSet)*40),null);
			break;
		}
		  }
	}
	public void drawHealth(int x, int y, Graphics g) {
		for(int i = 0;i<maxHealth;i++){
			if(i<health)g.drawImage(Sprite.hearts[0][0],x+i*26,y,null);
			else g.drawImage(Sprite.hearts[1][0],x+i*26,y,null);
		}
	}
	public static Actor newEnemy_Slime(int xx,int yy){
		Actor re = new Actor(Sprite.slimeSprite,xx,yy,2);
		
		
		re.setDrawType(1);
		return re;
	}
}
