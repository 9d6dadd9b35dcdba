/*
 * Holds a sprite's position, image and collision Box, whose position is relative to the sprite's;
 * collide tests two sprites' boxes in world coordinates.
 */
package com.LD33;

import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;

public class Article {
	public Point pos;
	public Box box;
	public Image image;
	public byte id=0;
	public boolean left=true;
	public Article(Point p,Box b,String image,byte id) {
		pos=p;box=b;
		this.image=new ImageIcon(image).getImage();
		this.id=id;
	}
	public boolean collide(Article a) {
		// Offsets both boxes by their owners' positions, then undoes the offset before returning.
		box.pos.x+=pos.x;box.pos.y+=pos.y;
		a.box.pos.x+=a.pos.x;a.box.pos.y+=a.pos.y;
		boolean b=false;
		if(box.intersects(a.box)) b=true;
		box.pos.x-=pos.x;box.pos.y-=pos.y;
		a.box.pos.x-=a.pos.x;a.box.pos.y-=a.pos.y;
		return b;
	}
	public void setImage(String path) {
		image=new ImageIcon(path).getImage();
	}
}
