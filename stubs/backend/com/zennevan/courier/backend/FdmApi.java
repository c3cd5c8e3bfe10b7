package com.zennevan.courier.backend;

/**
 * The partner parcel platform (飞到门, host Backend.PARTNER); its methods come with their jobs'
 * issues. Table "fdm_orders": FDMOrerInfo/FdmItem/FdmInfo fields plus branch_id, courier_id and
 * stage: branch_new (the branch is to confirm) → wait_distribute → to_deliver (assigned; the
 * courier picks it up) → delivering → completed. Lists are 10 a page.
 * Contract (params beside courier_id/courier_session → data):
 *
 * Called by FDMHttpForServer:
 * courier.get_confirm_order_list {branch_id, flag 1 to deliver / 2 delivering / 3 completed, page}
 *   → {list: FdmItem, total, pages, max_kg} (all four required)
 * courier.refuse_order {order_branch_id} → {}
 * courier.start_distribution, courier.self_start_distribution {order_branch_id, pickup_password} → {}
 * courier.change_order_info {branch_id, order_id, weight} → {pay_price, total_price}
 * courier.get_order_contact {order_id} → {contact_list: [{title, value}]}
 * courier.transfer_order {order_id, order_pwd (absent for the QR handover of HttpForServer)} → {}
 * courier.end_distribution {order_branch_id, receive_password} → {}
 * courier.get_order_detail {order_id} → FdmInfo with order_schedule [{order_schedule_title, date,
 *   add_price, courier_name, courier_phone, msg}]
 * courier.send_password {order_id, branch_id, flag 1 sender / 2 receiver} → {}
 * Called by HttpForServer:
 * courier.get_branch_order_list {branch_id, page, flag 1} → {list: FDMOrerInfo, pages, total}
 * courier.confirm_branch_order {order_branch_id} → {}
 * courier.refuse_branch_order {order_branch_id} → {} (a branch manager cancels, a courier refuses)
 * courier.get_distribution_list {type 2 waiting / 1 distributed, page} → {list: FDMOrerInfo, pages, total}
 * courier.get_branch_couriers {page} → {list: [{courier_id, courier_name}], pages}
 * courier.distribute_order {to_courier_id, order_branch_id} → {}
 */
public class FdmApi implements Backend.Area {

	@Override
	public void register(Backend backend) {
	}
}
