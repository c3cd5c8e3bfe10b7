/*
 * Keeps delivery orders in memory, grouped into named status lists that each map order id to
 * OrderInfo in insertion order. A single shared instance holds every list in cacheMap. Callers
 * read or replace whole lists with getOrderList, saveData and setList2List, and single orders with
 * put, get and clearById. The transition methods move one order along new_order, pending_delivery,
 * delivery and completed: each reads the order, checks its status code, removes it from the source
 * list, rewrites the status and puts it into the target list. Nothing is written to disk, so
 * clearAll or a process restart empties every list.
 */
package com.zennevan.courier.cache;

import com.zennevan.courier.pojo.OrderInfo;
import com.zennevan.courier.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XJSCache {
	/**
	 * Single shared instance, created on the first getXJSCache call and kept for the life of the
	 * process.
	 */
	private static XJSCache cache;
	/**
	 * The outer key is a list name, normally a Keys constant turned to text, as Keys.delivery+""
	 * gives "delivery". The inner maps keep first-insertion order, and putting an existing order
	 * id again replaces the value without moving it.
	 */
	private Map<String,LinkedHashMap<String, OrderInfo>> cacheMap = new HashMap<String,LinkedHashMap<String,OrderInfo>>();
	public enum Keys {new_order,pending_delivery,delivery,completed}
	
	public static XJSCache getXJSCache(){
		if(cache == null)
			cache = new XJSCache();
		return cache;
	}
	
	 private XJSCache(){
		 
	 }

	 public void clearAll(){
		 cacheMap.clear();
	 }
	/*判断订单是否已在新订单、待配送或已完成缓存中*/
	public	boolean toCF(String order_id){
		boolean found = false;
			if(!StringUtil.isEmpty(order_id)){
					LinkedHashMap<String, OrderInfo> newOrders = get(Keys.new_order+"");
					if(newOrders!=null&&newOrders.containsKey(order_id)){
						found=true;
					}
					else{
						LinkedHashMap<String, OrderInfo> pendingOrders = get(Keys.pending_delivery+"");
						if(pendingOrders!=null&&pendingOrders.containsKey(order_id)){
							found=true;	
						}
						else{
							LinkedHashMap<String, OrderInfo> completedOrders = get(Keys.completed+"");
							if(completedOrders!=null&&completedOrders.containsKey(order_id)){
								found=true;	
							}
						}
					}
				}
			return found;
	}
	/**
	 * 
	 * @param key Orders.key
	 * @param o
	 * @return true if save to cache completely;
	 * 
	 * 保存失败（参数为空或报异常）时返回false
	 */
	public boolean put(String key,OrderInfo o){
		boolean result = false;
		if(!StringUtil.isEmpty(key)&& o!=null
				&& !StringUtil.isEmpty(o.getOrder_id())) {
			try{
				// A missing list is created here and then stored by the cacheMap.put below; for an
				// existing list that put just stores the same map again.
				LinkedHashMap<String, OrderInfo> keyMap = cacheMap.get(key);
				if(keyMap!=null){
					keyMap.put(o.getOrder_id(), o);
				}
				else{
					keyMap = new LinkedHashMap<String, OrderInfo>();
					keyMap.put(o.getOrder_id(), o);
				}
				cacheMap.put(key, keyMap);
				result = true;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 
	 * @param key Orders.key
	 * @return key下的全部订单，没有保存key 则返回空列表
	 */
	public List<OrderInfo> getOrderList(String key){
		// Copies the values into a new list in insertion order, so changing the result leaves the
		// cache alone, though the OrderInfo objects are shared. An unknown key gives an empty
		// list, never null.
		List<OrderInfo> info =new ArrayList<OrderInfo>();
		  LinkedHashMap<String, OrderInfo> keyMap = cacheMap.get(key);
		  if(keyMap!=null){
			  for (OrderInfo value : keyMap.values()) {
				  info.add(value);
			  }
		  }
		return info;
	}
	
	/**
	 * Replaces the whole list under key. A null list returns false and leaves the old list in
	 * place. Null entries are skipped, and when two entries share an order id the later object
	 * wins but keeps the earlier position.
	 */
	public boolean saveData(String key,List<OrderInfo> orderList){
		if(orderList==null) return false;
		boolean result ;
		cacheMap.remove(key);
		LinkedHashMap<String, OrderInfo> map = new LinkedHashMap<String, OrderInfo>(); 
		for (int i =0 ;i<orderList.size();i++) {
			 if(orderList.get(i)!=null){
				map.put(orderList.get(i).getOrder_id(), orderList.get(i)); 
			 }
		}
	    cacheMap.put(key, map);
		result = true;
		return result;
	}
	/**
	 * 
	 * @param key Orders.key
	 * @return key为空或者没有保存key 则返回null
	 */
	public LinkedHashMap<String, OrderInfo> get(String key){
		// Returns the live inner map, not a copy, so changes made by the caller change the cache.
		LinkedHashMap<String, OrderInfo> map = null;
		if(StringUtil.isEmpty(key)){
			return map;
		}
		try{
			map = cacheMap.get(key);
			if(map==null){
				map = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 
	 * @param key Orders.key
	 * @param orderId
	 * @param isRemove 是否同时从缓存中移除
	 * @return 返回键为orderId的订单对象，没有则返回null
	 */
	public OrderInfo get(String key,String orderId,boolean isRemove){
		OrderInfo info = null;
		if(StringUtil.isEmpty(key)||StringUtil.isEmpty(orderId)){
			return info;
		}
		try{
			LinkedHashMap<String, OrderInfo> keyMap = cacheMap.get(key);
			if(keyMap!=null){
				if(!isRemove)
					info = keyMap.get(orderId);
				else 
					info = keyMap.remove(orderId);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return info;
	}
	/**
	 * @param orderId
	 * @return true 当且仅当移入新待配送订单成功时
	 */
	public boolean new2dai(String orderId){
		boolean result=false;
		clearById(Keys.completed+"",orderId);//先从已完成中清除该订单
		OrderInfo info1=get(Keys.new_order+"",orderId,false);
		if(info1!=null){//新订单状态找到
			if(!StringUtil.isEmpty(info1.getOrder_id())&&(info1.getOrder_status()==10||
					info1.getOrder_status()==99||info1.getOrder_status()==98)){
			clearById(Keys.new_order+"",orderId);//状态相符才从原列表移出
			info1.setOrder_status(20);
			result=put(Keys.pending_delivery+"", info1);
		
			}
		}
		return result;
	}
	/**
	 * 待配送订单移动到配送中
	 * @param orderId
	 * @return
	 */
	public boolean dai2pei(String orderId){
		boolean result=false;
		OrderInfo info=get(Keys.pending_delivery+"",orderId,false);
		if(info!=null){
			// Only status 20 moves, becoming 30 in delivery; any other status leaves the order in
			// pending_delivery.
			if(!StringUtil.isEmpty(info.getOrder_id())&&info.getOrder_status()==20){//待配送状态
			clearById(Keys.pending_delivery+"",orderId);
			info.setOrder_status(30);
			result=put(Keys.delivery+"",info);
			}
		}

		return result;
	}
	/**
	 * 配送中订单移动到已完成订单.
	 * @param orderId
	 * @return
	 */
	public boolean pei2wan(String orderId) {
		boolean result=false;
		OrderInfo info=get(Keys.delivery+"",orderId,false);
		if(info!=null){
			// Only status 30 moves, becoming 40 in completed.
			if(!StringUtil.isEmpty(info.getOrder_id())&&info.getOrder_status()==30){//配送中状态
			clearById(Keys.delivery+"",orderId);
			info.setOrder_status(40);
			result=put(Keys.completed+"", info);
			}
		}
		return result;
	}
	/**
	 * 从新订单、待配送或配送中移动数据到已完成状态（状态置为99）；状态不符的订单留在原列表
	 * 
	 *  @param  orderId
	 *  */
	
	public boolean other2com(String orderId){
		// Tries new_order with status 10, then pending_delivery with 20, then delivery with 30,
		// and moves the first match to completed with status 99. An order found with an empty id
		// in new_order or pending_delivery ends the search with false before the later lists are
		// tried.
		boolean result=false;
		OrderInfo info = get(Keys.new_order+"",orderId,false);
		if(info!=null){
			if(StringUtil.isEmpty(info.getOrder_id())){
				return result;
			}
			if(info.getOrder_status()==10 ){
				clearById(Keys.new_order+"",orderId);
				info.setOrder_status(99);
				result = put(Keys.completed+"", info);
				return result;
			}
		}
		info = get(Keys.pending_delivery+"",orderId,false);
		if(info!=null){
			if(StringUtil.isEmpty(info.getOrder_id())){
				return result;
			}
			if(info.getOrder_status()==20){
				clearById(Keys.pending_delivery+"",orderId);
				info.setOrder_status(99);
				result = put(Keys.completed+"", info);
				return result;
			}
		}
		info = get(Keys.delivery+"",orderId,false);
		if(info!=null){
			if(!StringUtil.isEmpty(info.getOrder_id())&&info.getOrder_status()==30){
				clearById(Keys.delivery+"",orderId);
				info.setOrder_status(99);
				result = put(Keys.completed+"", info);
			}
		}
		return result;
		
	}
	
	/**
	 * 
	 * @param key
	 * @param orderId
	 * @return 返回删除时对象，如果返回为null，则说明没有数据。
	 */
	public OrderInfo clearById(String key,String orderId){
		OrderInfo info = null;
		if(StringUtil.isEmpty(key)||StringUtil.isEmpty(orderId)){
			return info;
		}
		info = get(key,orderId,true);
		return info;
	}
/**
 * 将orderList追加到key下已有订单之后并保存
 * @param key
 * @param orderList
 */
	public List<OrderInfo> setList2List(String key,
			List<OrderInfo> orderList) {
		 // getOrderList gives a fresh copy, so appending to it changes nothing until saveData
		 // replaces the list. A null orderList returns that copy without saving.
		 List<OrderInfo> info=getOrderList(key);
			if(orderList!=null){
				if(info==null)
					info=new ArrayList<OrderInfo>();
			  info.addAll(orderList);
			  saveData(key, info);
			}
	  return info;
	}
}
