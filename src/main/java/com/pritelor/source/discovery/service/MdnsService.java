/*
 * Discovers devices that advertise the "_leplay._tcp" DNS-SD type and keeps a list of them while
 * the service runs. When the embedded DNS-SD engine reports start, a Browse is created. Each found
 * service starts a Resolve for host name, port and TXT record, which starts a Query for the host's
 * address. The answer reaches doResolved, which adds a RemoteDeviceInfo keyed by service name and
 * broadcasts a status 1 intent, while serviceLost removes the entry and broadcasts status 0. The
 * list and the static context are shared with callers of getMdnsService and getDeviceList.
 */
package com.pritelor.source.discovery.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.dnssd.BrowseListener;
import com.pritelor.dnssd.DNSSD;
import com.pritelor.dnssd.DNSSDEmbedded;
import com.pritelor.dnssd.DNSSDException;
import com.pritelor.dnssd.DNSSDService;
import com.pritelor.dnssd.QueryListener;
import com.pritelor.dnssd.ResolveListener;
import com.pritelor.dnssd.TXTRecord;
import com.pritelor.source.aidl.DeviceInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class MdnsService extends Service{
    private static final String TAG = "MdnsService";
    private static final String serviceType = "_leplay._tcp";

    /**
     * Entries are unique by serviceName, because doResolved adds only names not yet present and
     * serviceLost removes by name. Being a Vector, each single call such as add or remove is
     * synchronized.
     */
    private Vector<RemoteDeviceInfo> mMdnsDeviceList;
    
    /**
     * Set to this service at the end of onCreate; getMdnsService casts it back, so it returns null
     * until the service has been created.
     */
    private static Context mContext = null;
    
    public static MdnsService getMdnsService(){
    	if(mContext != null){
			return (MdnsService) mContext;
    	}
    	return null;
    }
    
    /**
     * Copies each entry into a new DeviceInfo with device type 0 and returns a new list, so
     * callers can change it without touching the shared one. Needs onCreate to have run, since the
     * Vector is built there.
     */
    public List<DeviceInfo> getDeviceList(){
    	List<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
    	for(int i=0; i<mMdnsDeviceList.size(); i++){
    		LetvLog.d(TAG, "http port = " + mMdnsDeviceList.get(i).httpPort);
    		mDeviceList.add(new DeviceInfo(0, mMdnsDeviceList.get(i).deviceId, mMdnsDeviceList.get(i).serviceName, 
					mMdnsDeviceList.get(i).deviceVersion, mMdnsDeviceList.get(i).appVersion,
					mMdnsDeviceList.get(i).serverIp, mMdnsDeviceList.get(i).serverPort, 
					mMdnsDeviceList.get(i).httpPort, mMdnsDeviceList.get(i).productBoard));
    	}
    	return mDeviceList;
    }
    
    /**
     * Returns null, so the service can be started but not bound; other code reaches it through
     * getMdnsService instead.
     */
    @SuppressLint("NewApi")
	@Override
    public IBinder onBind(Intent intent) {
        LetvLog.d(TAG, "onBind()");
        return null;
    }

    /**
     * Browsing is not started here but in onStart, once the embedded engine reports that it has
     * started.
     */
    @Override
    public void onCreate(){
        LetvLog.d(TAG, "onCreate");
        super.onCreate();
        DNSSDEmbedded.init(new DNSSDEmbedded.Listener()
        {
            @Override
            public void onEnd()
            {
              LetvLog.d(TAG, "EmbededMDNS onEnd");
              DNSSDEmbedded.listeners.clear();

            }
            @Override
            public void onError()
            {
                LetvLog.d(TAG, "EmbededMDNS onError");

            }
            @Override
            public void onStart()
            {
                LetvLog.d(TAG, "EmbededMDNS onStart");
                // Clears the engine's static listener list before creating the new Browse, which
                // is kept in mBrowse so onDestroy can stop it.
                DNSSDEmbedded.listeners.clear();
                mBrowse = new Browse(serviceType);
            }
        });
        mMdnsDeviceList = new Vector<RemoteDeviceInfo>();
        mContext = this;
    }

    /**
     * One discovered device: serviceName comes from the browse, serverIp and serverPort from the
     * resolved address and port, and the other values from TXT keys. The constructor assigns every
     * field, so the "" initializers below are overwritten and productBoard can end up null.
     */
    private class RemoteDeviceInfo{        
        public RemoteDeviceInfo(String serviceName, String deviceId, String serverIp,
        		int serverPort, int httpPort, String deviceVersion, String appVersion, String productBoard){
        	super();
        	this.serviceName = serviceName;
        	this.deviceId = deviceId;
        	this.serverIp = serverIp;
        	this.serverPort = serverPort;
        	this.httpPort = httpPort;
        	this.deviceVersion = deviceVersion;
        	this.appVersion= appVersion;
        	this.productBoard = productBoard;
        }
        public String serviceName;
        public String deviceId;
        public String serverIp;
        public int serverPort;
        public int httpPort;
        public String deviceVersion = "";
        public String appVersion = "";
        public String productBoard = "";
    }
    /**
     * Stops the active browse and clears its key set before shutting down the embedded engine;
     * mContext and the device list are left as they are.
     */
    @Override
    public void onDestroy(){
        LetvLog.d(TAG, "onDestroy()");
        super.onDestroy();
        if (mBrowse != null){
            mBrowse.release();
        }
        DNSSDEmbedded.exit();
    }

    /**
     * START_STICKY asks the system to recreate the service after it has been killed.
     */
    @SuppressLint("NewApi")
	@Override
    public int onStartCommand(Intent intent, int flags, int id) {
        LetvLog.d(TAG, "onStartCommand()");
        super.onStartCommand(intent, flags, id);
        return START_STICKY;
    }
    
    private Browse mBrowse;  
    /**
     * Browse listener for one service type. serviceFound stores its callback values in the fields
     * below, and Resolve copies them in its constructor, so each Resolve keeps its own copy even
     * after later finds overwrite these fields.
     */
    class Browse implements BrowseListener{
        int flags;
        int ifIndex;
        String serviceName;
        String regType;
        String domain;
        DNSSDService mDNSSDService;
        String serviceType;
        Set<String> resolveSet;
        boolean isRelease = false;

        public Browse(String serviceType){
            this.serviceType = serviceType;
            // Wrapped in a synchronized set; doResolved adds one key per resolved name, address
            // and port, and release clears it.
            resolveSet = Collections.synchronizedSet(new HashSet<String>());
            operate();
        }

        public void clearDevicesList(){
        	mMdnsDeviceList.clear();
        }
        
        /**
         * Stops any earlier browse first, so only one browse handle is held at a time. A
         * DNSSDException is only printed and leaves mDNSSDService null. Query calls this again
         * when an answer cannot be turned into an InetAddress.
         */
        public void operate(){
            stop();
            try{
                LetvLog.d(TAG, "browse " + serviceType);
                mDNSSDService = DNSSD.browse(serviceType, this);
            }catch (DNSSDException e){
                e.printStackTrace();
            }
        }

        public void stop(){
            if (mDNSSDService != null){
                mDNSSDService.stop();
                mDNSSDService = null;
            }
        }

        public void release(){
            isRelease = true;
            stop();
            resolveSet.clear();
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode){
            LetvLog.d(TAG, "operationFailed " + service + "(" + errorCode + ")");
        }

        /**
         * Each find starts a new Resolve at once; a service reported twice is resolved twice, and
         * doResolved then drops the second by name.
         */
        @Override
        public void serviceFound(DNSSDService browser, int flags, int ifIndex,
                String serviceName, String regType, String domain){       	
            this.flags = flags;
            this.ifIndex = ifIndex;
            this.serviceName = serviceName;
            this.regType = regType;
            this.domain = domain;
            LetvLog.d(TAG, "Browse found flags:" + String.valueOf(flags) +
                    " ifIndex:" + String.valueOf(ifIndex) +
                    " serviceName:" + serviceName +
                    " regType:" + regType +
                    " domain:" + domain);
            new Resolve(this);
        }

        /**
         * Only the first entry whose serviceName matches is removed, and the broadcast carries its
         * deviceId as "udn" with status 0. A name not in the list sends nothing.
         */
        @Override
        public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                String serviceName, String regType, String domain){
            LetvLog.d(TAG, "Browse lost flags:" + String.valueOf(flags) +
                    " ifIndex:" + String.valueOf(ifIndex) +
                    " serviceName:" + serviceName +
                    " regType:" + regType +
                    " domain:" + domain);
            int found = 0;
            RemoteDeviceInfo deviceToRemove = null;
            String removeUdn = "";
            for(int i=0; i<mMdnsDeviceList.size(); i++){
            	if(serviceName.equals(mMdnsDeviceList.get(i).serviceName)){
            		found = 1;
            		removeUdn = mMdnsDeviceList.get(i).deviceId;
            		deviceToRemove = mMdnsDeviceList.get(i);
            		break;
            	}
            }
            
            if(found == 1){
            	mMdnsDeviceList.remove(deviceToRemove);
        		Intent intent = new Intent("android.intent.action.DEVICE_STATUS_ACTION");
        		intent.putExtra("udn", removeUdn);
        		intent.putExtra("status", 0);
        		if (mContext != null){
        			mContext.sendBroadcast(intent);
        		}
            }
            
        }
    }

    /**
     * Resolves one found service to host name, port and TXT record, then hands off to Query for
     * the address.
     */
    class Resolve implements ResolveListener{
        Browse mBrowse;
        int flags;
        int ifIndex;
        String serviceName;
        String regType;
        String domain;

        String fullName;
        String hostName;
        int port;
        TXTRecord txtRecord;

        public Resolve(Browse mBrowse){
            this.mBrowse = mBrowse;
            flags = this.mBrowse.flags;
            ifIndex = this.mBrowse.ifIndex;
            serviceName = this.mBrowse.serviceName;
            regType = this.mBrowse.regType;
            domain = this.mBrowse.domain;
            operate();
        }

        public Browse getBrowse(){
            return mBrowse;
        }

        public void operate(){
            try{
                DNSSD.resolve(flags, ifIndex, serviceName, regType, domain, this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode){
            LetvLog.d(TAG, "operationFailed " + service + "(" + errorCode + ")");
        }

        /**
         * Stops the resolver after its first answer so no more results arrive, keeps this answer's
         * values and starts a Query for hostName. ifIndex is replaced by the value in the answer,
         * while flags keeps the browse value.
         */
        @Override
        public void serviceResolved(DNSSDService resolver, int flags, int ifIndex,
                String fullName, String hostName, int port, TXTRecord txtRecord){           	
            resolver.stop();
            LetvLog.d(TAG, "serviceResolved flags:" + String.valueOf(flags) +
                    " ifIndex:" + String.valueOf(ifIndex) +
                    " fullName:" + fullName +
                    " hostName:" + hostName +
                    " port:" + String.valueOf(port)+
                    " txt: " + txtRecord);
            this.ifIndex = ifIndex;
            this.fullName = fullName;
            this.hostName = hostName;
            this.port = port;
            this.txtRecord = txtRecord;
            new Query(this);
        }

        public void doResolved(InetAddress address, Resolve resolve){
    		String key = serviceName + address.getHostAddress() + resolve.port;
    		LetvLog.d(TAG, "doResolved key=" + key);
            getBrowse().resolveSet.add(key);
            
            // A null deviceVersion or appVersion becomes "" and a null deviceHttpPort becomes 0,
            // while boardName is passed on even when null. A non-numeric deviceHttpPort also
            // becomes 0.
            String deviceId = resolve.txtRecord.getValueAsString("deviceId");
            String deviceHttpPort = resolve.txtRecord.getValueAsString("deviceHttpPort");
            String deviceVersion = resolve.txtRecord.getValueAsString("deviceVersion");
            String appVersion = resolve.txtRecord.getValueAsString("appVersion");
            String boardName = resolve.txtRecord.getValueAsString("productBoard");
            int httpPort = 0;
            try{
                if (deviceHttpPort != null){
                    httpPort = Integer.parseInt(deviceHttpPort);
                }
            }catch (NumberFormatException e){
                LetvLog.d(TAG, "invalid deviceHttpPort " + deviceHttpPort);
            }
            
            RemoteDeviceInfo device = new RemoteDeviceInfo(serviceName, deviceId, address.getHostAddress(), port,
            		httpPort, 
            		                deviceVersion == null ? "" : deviceVersion,
            		                appVersion == null ? "" : appVersion,
            				boardName);
            int found = 0;
            for(int i=0; i<mMdnsDeviceList.size(); i++){
            	if(serviceName.equals(mMdnsDeviceList.get(i).serviceName)){
            		found = 1;
            		break;
            	}
            }
            
            if(found == 0){
            	LetvLog.d(TAG, "doResolved add device serviceName= " + serviceName);
            	mMdnsDeviceList.add(device);
        		Intent intent = new Intent("android.intent.action.DEVICE_STATUS_ACTION");
        		
        		// The bundle takes the raw TXT strings, so deviceVersion and appVersion can be
        		// null here while the stored entry holds "" instead.
        		Bundle bundle = new Bundle();
        		bundle.putInt("deviceType", 0);
        		bundle.putString("deviceId", deviceId);
        		bundle.putString("deviceName", serviceName);
        		bundle.putString("deviceVersion", deviceVersion);
        		bundle.putString("appVersion", appVersion);
        		bundle.putString("serverIp", address.getHostAddress());
        		bundle.putInt("serverPort", port);
        		// Same value as the entry's httpPort, and 0 when the TXT value is null or not a number.
        		bundle.putInt("httpPort", httpPort);
        		bundle.putString("productBoard", boardName);
        		intent.putExtra("udn", deviceId);
        		intent.putExtra("status", 1);
        		intent.putExtras(bundle);
        		
        		if (mContext != null){
        			mContext.sendBroadcast(intent);
        		}
            }
        }
    }

    /**
     * Looks up the address of the resolved host name on the resolved interface and passes it to
     * doResolved.
     */
    class Query implements QueryListener{
        DNSSDService mDNSSDService;
        Resolve mResolve;

        public Query(Resolve mResolve){
            this.mResolve = mResolve;
            operate();
        }

        public void operate(){
            try{
                mDNSSDService = DNSSD.queryRecord(0, mResolve.ifIndex,
                        mResolve.hostName, 1, 1, this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void operationFailed(DNSSDService service, int errorCode){
            LetvLog.d(TAG, "operationFailed " + service + "(" + errorCode + ")");
        }

        /**
         * Stops the query after its first answer. getByAddress accepts only 4- or 16-byte rdata;
         * any other length throws UnknownHostException, and the whole browse is then restarted
         * through operate.
         */
        @Override
        public void queryAnswered(DNSSDService service, int flags, int ifIndex,
                String fullname, int rrtype, int rrclass, byte[] rdata, int ttl){
            LetvLog.d(TAG, "Query result flags:" + String.valueOf(flags) +
                    " ifIndex:" + String.valueOf(ifIndex) +
                    " fullName:" + fullname +
                    " rrtype:" + String.valueOf(rrtype) +
                    " rrclass:" + String.valueOf(rrclass) +
                    " ttl:" + String.valueOf(ttl) +
                    " rbyte[" + String.valueOf(rdata.length) + "]");
            service.stop();
            try{
                InetAddress address = InetAddress.getByAddress(rdata);
                mResolve.doResolved(address, mResolve);
            }catch (UnknownHostException e){
                e.printStackTrace();
                mResolve.getBrowse().operate();
            }
        }
    }
}
