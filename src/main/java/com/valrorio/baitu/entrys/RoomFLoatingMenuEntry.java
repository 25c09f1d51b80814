/*
 * Holds three lists of menu entries (huodong, game, neizhi), filled from outside since no setters
 * exist, and reports whether any entry wants a red dot. Each MenuEntry keeps its raw string fields
 * and converts them on read into ints and a boolean.
 */
package com.valrorio.baitu.entrys;

import java.util.List;

public class RoomFLoatingMenuEntry
{
	private List<MenuEntry> huodong;
	private List<MenuEntry> game;
	private List<MenuEntry> neizhi;
	
	public List<MenuEntry> getHuodong() {
		return huodong;
	}
	
	public List<MenuEntry> getGame() {
		return game;
	}
	public List<MenuEntry> getNeizhi() {
		return neizhi;
	}
	
	/**
	 * Returns true when at least one entry in any list has show_dot equal to "1" after trimming. A
	 * null list is skipped, so three null lists give false. Each break only ends that list's loop;
	 * later lists are still scanned but can never reset the flag.
	 */
	public boolean showGlobalDot() {
		boolean bShowDot = false;
		
		if(huodong != null){
			for(int i=0; i<huodong.size(); i++){
				if(huodong.get(i).getbShowDot()){
					bShowDot = true;
					break;
				}
			}
		}
		
		if(game != null){
			for(int i=0; i<game.size(); i++){
				if(game.get(i).getbShowDot()){
					bShowDot = true;
					break;
				}
			}
		}
		
		if(neizhi != null){
			for(int i=0; i<neizhi.size(); i++){
				if(neizhi.get(i).getbShowDot()){
					bShowDot = true;
					break;
				}
			}
		}
		
		return bShowDot;
	}
	
	public class MenuEntry {
		String id;
		String title;
		String url;
		String type;
		String show_dot;
		String thumbnail;
		String version;
		String pattern; //0:竖屏   1：横屏
		
		public  String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getType(){
			return type;
		}
		
		public String getShow_dot() {
			return show_dot;
		}
		
		//设置show_dot
		public void setShow_dot(boolean show_dot) {
			// Stores the flag in the same "1"/"0" text that getbShowDot parses, so
			// setShow_dot(true) makes getbShowDot return true.
			this.show_dot = show_dot ? "1":"0";
		}
		
		public String getThumbnail() {
			return thumbnail;
		}
		
		//返回版本号，为空时返回0
		public int getVersion() {
			// Text is trimmed before parsing, so " 3 " gives 3, while non-numeric text such as
			// "1.2" makes Integer.valueOf throw NumberFormatException.
			return (version != null && !version.trim().isEmpty())?Integer.valueOf(version.trim()):0;
		}
		
		//返回方向:0竖屏；1横屏；默认返回竖屏
		public int getOritention(){
			return (pattern != null && !pattern.trim().isEmpty())?Integer.valueOf(pattern.trim()):0;
		}
		
		//返回是否显示红点,1显示红点；0不显示红点
		public boolean getbShowDot(){
			return (show_dot != null && show_dot.trim().equalsIgnoreCase("1"))? true:false;
		}
	}
}
