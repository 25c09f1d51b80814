/*
 * Groups several RoomEntry lists, one RandStarEntry, a RandRoomsEntry list, a FocusListEntry list
 * and a new_mail flag, each read and written through plain getters and setters. Lists stay null
 * until set, and getters hand back the stored list itself, so changes a caller makes to it show up
 * here.
 */
package com.valrorio.baitu.entrys;

import java.util.List;

public class AllJsonEntry {

	private List<RoomEntry> super_star;
	private List<RoomEntry> diamond_star;
	private List<RoomEntry> new_star;
	/**
	 * A primitive, so a value never set reads as false rather than null.
	 */
	private boolean new_mail;
	private List<RoomEntry> hotList;
	private RandStarEntry rand_star;
	private List<RandRoomsEntry> rand_rooms;

	/**
	 * Read and set the same way as the other RoomEntry lists; it is also null until its setter
	 * runs.
	 */
	private List<RoomEntry> king_star;
	private  List<FocusListEntry> focusList;


	public List<RandRoomsEntry> getRand_rooms() {
		return rand_rooms;
	}

	public void setRand_rooms(List<RandRoomsEntry> rand_rooms) {
		this.rand_rooms = rand_rooms;
	}

	public RandStarEntry getRand_star() {
		return rand_star;
	}

	public void setRand_star(RandStarEntry rand_star) {
		this.rand_star = rand_star;
	}

	public List<RoomEntry> getKing_star() {
		return king_star;
	}

	public void setKing_star(List<RoomEntry> king_star) {
		this.king_star = king_star;
	}

	public List<FocusListEntry> getFocusList() {
		return focusList;
	}

	public void setFocusList(List<FocusListEntry> focusList) {
		this.focusList = focusList;
	}

	public List<RoomEntry> getHotList() {
		return hotList;
	}

	public void setHotList(List<RoomEntry> hotList) {
		this.hotList = hotList;
	}

	public List<RoomEntry> getSuper_star() {
		return super_star;
	}

	public void setSuper_star(List<RoomEntry> super_star) {
		this.super_star = super_star;
	}

	public List<RoomEntry> getDiamond_star() {
		return diamond_star;
	}

	public void setDiamond_star(List<RoomEntry> diamond_star) {
		this.diamond_star = diamond_star;
	}

	public List<RoomEntry> getNew_star() {
		return new_star;
	}

	public void setNew_star(List<RoomEntry> new_star) {
		this.new_star = new_star;
	}

	public boolean isNew_mail() {
		return new_mail;
	}

	public void setNew_mail(boolean new_mail) {
		this.new_mail = new_mail;
	}


}
