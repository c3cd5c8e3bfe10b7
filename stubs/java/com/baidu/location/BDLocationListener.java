// Stand-in for the Baidu Location SDK's BDLocationListener (com.baidu.location): told of each fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
