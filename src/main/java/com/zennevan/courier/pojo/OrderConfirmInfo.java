/*
 * Holds an order's id, shop and branch ids, an int status and two status titles, and can be
 * flattened into an Android Parcel and rebuilt from one. writeToParcel writes the six fields in a
 * fixed sequence. CREATOR.createFromParcel reads them back through the setters in that same
 * sequence, so both sides must change together whenever a field is added or removed.
 */
package com.zennevan.courier.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderConfirmInfo implements Parcelable{

	/*** 订单编号***/
	private String order_id;
	/*** 顾客店铺ID ***/
	private int shop_id;
	/*** 顾客区域店ID ***/
	private int branch_id;
	/*** 订单状态值***/
	private int order_status;
	/*** 状态标题 ***/
	private String status_title;
	private String order_status_title;
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public int getShop_id() {
		return shop_id;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public int getBranch_id() {
		return branch_id;
	}
	public void setBranch_id(int branch_id) {
		this.branch_id = branch_id;
	}
	public int getOrder_status() {
		return order_status;
	}
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}
	
	public String getStatus_title() {
		return status_title;
	}
	public void setStatus_title(String status_title) {
		this.status_title = status_title;
	}
	public String getOrder_status_title() {
		return order_status_title;
	}
	public void setOrder_status_title(String order_status_title) {
		this.order_status_title = order_status_title;
	}
	@Override
	public int describeContents() {
		// 0 means no special contents, such as file descriptors, are flagged for this object.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence is one string, three ints, then two strings. Reading in any other order
		// would put values into the wrong fields or misread the parcel.
		dest.writeString(order_id);
		dest.writeInt(shop_id);
		dest.writeInt(branch_id);
		dest.writeInt(order_status);
		dest.writeString(status_title);
		dest.writeString(order_status_title);
	}
	public static final Parcelable.Creator<OrderConfirmInfo> CREATOR = new Parcelable.Creator<OrderConfirmInfo>() {
        @Override
        public OrderConfirmInfo createFromParcel(Parcel source) {
        	// Builds the object with the no-argument constructor, then fills each field in the
        	// exact order writeToParcel used. A field written but not read, or the reverse, would
        	// shift every later read.
        	OrderConfirmInfo confirmInfo = new OrderConfirmInfo();
        	confirmInfo.setOrder_id(source.readString());
        	confirmInfo.setShop_id(source.readInt());
        	confirmInfo.setBranch_id(source.readInt());
        	confirmInfo.setOrder_status(source.readInt());
        	confirmInfo.setStatus_title(source.readString());
        	confirmInfo.setOrder_status_title(source.readString());
            return confirmInfo;
        }
        @Override
        public OrderConfirmInfo[] newArray(int size) {
            // Gives an array of nulls of the requested length, as the Parcelable.Creator contract
            // expects.
            return new OrderConfirmInfo[size];
        }
    };
}
