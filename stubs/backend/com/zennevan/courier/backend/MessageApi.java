package com.zennevan.courier.backend;

/**
 * Messages of the courier service (primary host); its methods come with their job's issue. Table
 * "messages": {message_id, courier_id ("" = every courier), title, content, create_time, style
 * "tips"|"pop"}, newest first, 10 a page.
 * Contract (params beside courier_id/courier_session → data):
 *
 * message.get_list {page} → {list: [{message_id, title, content, create_time, style}], pages}
 * message.get_detail {message_id} → the message
 */
public class MessageApi implements Backend.Area {

	@Override
	public void register(Backend backend) {
	}
}
