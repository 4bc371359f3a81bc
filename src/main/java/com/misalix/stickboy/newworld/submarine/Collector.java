/*
 * Counts the enemies it is given and records each one's tag. collect always returns true. dump
 * sorts the tags and formats them, so tags b and a give "[ a, b ]=2", and an empty list gives "[
 * ]=0".
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Collector {
	int count;
	List<String> list = new ArrayList<String>();
	
	public Collector() {}
	
	public boolean collect(ComponentActor enemy, EnemyBehavior behav){
		count++;
		list.add(behav.tag);
		return true;
	}
	
	public String dump(){
		Collections.sort(list);
		StringBuilder b = new StringBuilder();
		b.append('[').append(' ');

		int size = list.size();
		if(size>0) b.append(list.get(0));
		for(int i = 1; i<size; i++){
			b.append(", ").append(list.get(i));
		}
		
		b.append(" ]=").append(count);
		
		return b.toString();
	}
}
