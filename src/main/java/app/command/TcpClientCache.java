/*
 * Holds two bounded caches of open TCP clients keyed by address, ipClientCache and setClientCache,
 * behind one shared instance. When either map grows past its limit, the oldest inserted client is
 * detached from its listener, closed and dropped. The plain remove methods take a client out
 * without closing it, and the Sync variants close it only when asked. closeAll closes every client
 * in both maps and then clears them.
 */
package app.command;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.transport.TcpClient;
import app.util.DebugLog;

public class TcpClientCache {
  private static final TcpClientCache instance = new TcpClientCache();

  public static final TcpClientCache getInstance() {
      return instance;
  }
  
  /**
   * The map uses insertion order, since the one-argument LinkedHashMap constructor is used, so
   * putting an existing address again does not refresh its age. The 101st distinct address evicts
   * the first one that was put.
   */
  public HashMap<String, TcpClient> ipClientCache = new LinkedHashMap<String, TcpClient>(100) {
    protected boolean removeEldestEntry(java.util.Map.Entry<String, TcpClient> eldest) {
      if (this.size() > 100) {
        TcpClient tcpClient = eldest.getValue();
        DebugLog.debugPrint("TcpComManager", "ipTCPClientCacheMap removeEldestEntry " + tcpClient.host);
        tcpClient.setListener(null);
        tcpClient.close();
        return true;
      }
      return super.removeEldestEntry(eldest);
    };
  };
  
  /**
   * Uses the same eviction rule with a limit of five, so putting a sixth distinct address closes
   * and drops the oldest.
   */
  public HashMap<String, TcpClient> setClientCache = new LinkedHashMap<String, TcpClient>(5) {
    protected boolean removeEldestEntry(java.util.Map.Entry<String, TcpClient> eldest) {
      if (this.size() > 5) {
        TcpClient tcpClient = eldest.getValue();
        DebugLog.debugPrint("TcpComManager", "ipTCPClientCacheMap removeEldestEntry " + tcpClient.host);

        tcpClient.setListener(null);
        tcpClient.close();
        return true;
      }
      return super.removeEldestEntry(eldest);
    };
  };
  
  public synchronized void putIpClient(String ip, TcpClient client) {
    ipClientCache.put(ip, client);
  }
  
  public synchronized void putSetClient(String ip, TcpClient client) {
    setClientCache.put(ip, client);
  }
    
  /**
   * Each map is locked on itself while its clients are closed and it is cleared. The two maps are
   * handled one after the other, not under a single lock.
   */
  public void closeAll() {
    synchronized (ipClientCache) {
      Collection<TcpClient> clients = ipClientCache.values();
      for (TcpClient client : clients) {
        client.setListener(null);
        client.close();
      }
      DebugLog.debugPrint("TcpComManager", "closeAllLanTcpClient ipTCPClientCacheMap close " + ipClientCache.size());
      ipClientCache.clear();
    }

    synchronized (setClientCache) {
      Collection<TcpClient> clients = setClientCache.values();
      for (TcpClient client : clients) {

        client.setListener(null);
        client.close();
      }
      DebugLog.debugPrint("TcpComManager", "closeAllLanTcpClient ipTCPClientCacheMapForSet close "
          + setClientCache.size());
      setClientCache.clear();
    }
  }
  
  public synchronized TcpClient getIpClient(String ip) {
    return ipClientCache.get(ip);
  }
  
  public synchronized TcpClient getSetClient(String ip) {
    return setClientCache.get(ip);
  }
  
  public synchronized TcpClient removeIpClient(String ip) {
    return ipClientCache.remove(ip);
  }
  
  /**
   * Unlike removeIpClient, this can also close the removed client. Nothing happens when the
   * address is absent, and the client's listener is left in place.
   */
  public synchronized void removeIpClientSync(String ip, boolean closeClient) {
    TcpClient client = ipClientCache.remove(ip);
    if (closeClient && client != null) {
      DebugLog.debugPrint("TcpComManager", "removeQueryClientSync ip=" + ip + ",closeClient=" + closeClient);
      client.close();
    }
  }
  
  
  public synchronized TcpClient removeSetClient(String ip) {
    return setClientCache.remove(ip);
  }
  
  public synchronized void removeSetClientSync(String ip, boolean closeClient) {
    TcpClient client = setClientCache.remove(ip);
    if (closeClient && client != null) {
      DebugLog.debugPrint("TcpComManager", "removeSetClientSync ip=" + ip + ",closeClient=" + closeClient);
      client.close();
    }
  }
  
}
