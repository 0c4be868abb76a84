/*
 * Receives each fix from the Baidu client, stores latitude, longitude and a shortened address in
 * GuardsAPP, and then notifies the owner's callback.
 */
package com.zenlafen.guards.sensing;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenlafen.guards.app.GuardsAPP;

public class LocationReceiver implements BDLocationListener {
    final LocationHelper owner;
    public LocationReceiver(LocationHelper owner){
        this.owner = owner;
    }
    @Override
    public void onReceiveLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append(location.getAddrStr());        //获取在线地址信息
        // Fixes without an address are dropped entirely: nothing is stored and no callback fires.
        if(location.getAddrStr() != null) {
            String addrMsg = location.getAddrStr();
            // Keeps the text after the first 省. For example, A省B市C splits into [A, B市C] and B市C is
            // stored. Without 省, the whole address is kept.
            String[] array = addrMsg.split("省");
            GuardsAPP.setCoordinates("" + location.getLatitude(),"" + location.getLongitude(),
                    array.length>1 ? array[1] : addrMsg);
            if(owner.callback != null) owner.callback.onLocationReceived();
        }
    }
}
