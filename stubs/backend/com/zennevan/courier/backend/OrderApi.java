package com.zennevan.courier.backend;

/**
 * Orders area of the courier service (primary host); its methods come with their jobs' issues.
 * Table "orders": OrderInfo records plus courier_id (the courier holding it, "" = not taken) and
 * shop_id; order_status 10 new/assigned, 20 pending delivery, 30 delivering, 40 done, 98/99
 * cancelled. Lists are 10 a page; "pages" is the page count, "total" the order count.
 * Contract (params beside courier_id/courier_session → data):
 *
 * order.get_assign_list {} → {list: the courier's status-10 orders (expire_time set)}
 * order.get_shop_list {} → {list: [{shop_id, shop_name}] of shops with orders to take (school)}
 * order.cancel_assign {order_id} → {}: the courier gives back an assigned order
 * order.confirm {order_ids: [long]} → {}: takes the orders (10→20). Failure: data {list:
 *   [{order_id, order_status, order_status_title}]}, the current state of each order not taken.
 * order.assign_success {order_id, type 0 manual / 5 assigned / 8 appended} → the OrderInfo
 * order.get_detail {order_id} → the OrderInfo with list (goods) and tracking times
 * order.edit_receiver {order_id, address, receive_phone, money, time, latitude, longitude} → {}
 * order.get_reject_types {} → {list: [{reject_type, reject_type_title}]} (table reject_types)
 * order.reject {order_id, reject_type, reason (absent if none)} → {}: the order becomes 99
 * order.start_delivery {order_id, latitude, longitude, address} → {}: 20→30
 * order.finish_delivery {order_id, address} → {}: 30→40
 * order.get_list {order_status "20"|"30"|"40,99,98", order_logic_type, page, gt_order_id} →
 *   {list, pages, total}: the courier's orders in those states (ids after gt_order_id unless "0")
 * order.get_shop_orders {shop_id, page, page_size 10, gt_order_id} → {list, pages}
 * order.get_wait_list {serial_number, is_collect 0 any/1/2, order_status "20,99", tail_number,
 *   platform_id ("" any), order_logic_type, page} → {list, pages}
 * order.get_platforms {type} → {list: [{platform_id, platform_name}]} (table platforms)
 * order.get_platform_orders {platform_id, from_name, address, from_phone, receive_phone,
 *   gt_order_id, page} → {list, pages, total, surplus_count}
 * order.get_platform_order {platform_id, platform_sn} → the OrderInfo
 * order.add_platform_order {platform_id, platform_sn} → {order_id}: the courier takes it
 */
public class OrderApi implements Backend.Area {

	@Override
	public void register(Backend backend) {
	}
}
