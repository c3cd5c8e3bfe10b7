/*
 * A no-op IAnalyzeCallBack: all five callbacks are empty, so callers can subclass it and override
 * only the events they need. It also carries an int position, set by the constructor or the
 * setter, which overriding callbacks can read.
 */
package com.zennevan.courier.util;

import com.zennevan.courier.inter.IAnalyzeCallBack;

import org.json.JSONObject;

public class AnalyzeCallBack implements IAnalyzeCallBack {
	private int position;
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
    
	public AnalyzeCallBack(){}
	
	public AnalyzeCallBack(int position){
		super();
		this.position=position;
	}
	@Override
	public void callSuccessBack(JSONObject jsonObject) {
		
	}
	@Override
	public void callFailBack(JSONObject jsonObject, String errcode) {
	}
	@Override
	public void callFinishBack() {
		
	}

	@Override
	public void callNoNetBack() {
	}

	@Override
	public void callStartBack() {
		
	}
}
