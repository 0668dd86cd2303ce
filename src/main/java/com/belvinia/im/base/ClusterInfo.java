/*
 * Holds the process-wide host lists for each service category; Master.initServer fills them and
 * BasicClient.getHosts reads them. The lists are CopyOnWriteArrayLists, so hosts can be added,
 * removed or cleared while other threads read them. Readers never see the live lists: each getter
 * returns a shuffled copy made by cloneAndShuffle.
 */
package com.belvinia.im.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClusterInfo {
    private List<RunningServer>  userHosts       = new CopyOnWriteArrayList<RunningServer>();
    private List<RunningServer>  recommendHosts  = new CopyOnWriteArrayList<RunningServer>();
    private List<RunningServer>  evnenia_dataHosts     = new CopyOnWriteArrayList<RunningServer>();

    private List<RunningServer>  messageHosts     = new CopyOnWriteArrayList<RunningServer>();
    private List<RunningServer>  message_shortHosts = new CopyOnWriteArrayList<RunningServer>();

    private List<RunningServer>  ios_pushHosts    = new CopyOnWriteArrayList<RunningServer>();
    private List<RunningServer>  payHosts         = new CopyOnWriteArrayList<RunningServer>();

    private static ClusterInfo   clusterInfo;
    /**
     * Returned for a null list. Collections.emptyList is immutable, so callers cannot add to what
     * they receive.
     */
    public List<RunningServer>   EMPTY_HOSTS     = Collections.emptyList();

    private ClusterInfo() {
    }

    /**
     * Copying first keeps the shuffle, and any change the caller makes, away from the shared list.
     * The shuffle gives each caller a random host order, so BasicClient's host loop starts at
     * different hosts from call to call.
     */
    private List<RunningServer> cloneAndShuffle(List<RunningServer> hosts) {
        if (hosts == null) {
            return EMPTY_HOSTS;
        }
        List<RunningServer> result = new ArrayList<RunningServer>(hosts);
        Collections.shuffle(result);
        return result;
    }

    /**
     * Lazy singleton; synchronized so two threads calling first cannot each create an instance.
     */
    public static synchronized ClusterInfo getInstance() {
        if (clusterInfo == null) {
            clusterInfo = new ClusterInfo();
        }
        return clusterInfo;
    }

    /**
     * The add methods do not check for duplicates, so adding the same host twice lists it twice.
     */
    public void addEvnenia_dataServer(RunningServer server) {
        evnenia_dataHosts.add(server);
    }

    public void addIos_pushServer(RunningServer server) {
        ios_pushHosts.add(server);
    }

    public void addMessageServer(RunningServer server) {
        messageHosts.add(server);
    }

    public void addMessage_shortServer(RunningServer server) {
        message_shortHosts.add(server);
    }

    public void addPayServer(RunningServer server) {
        payHosts.add(server);
    }

    public void addRecommendServer(RunningServer server) {
        recommendHosts.add(server);
    }

    public void addUserServer(RunningServer server) {
        userHosts.add(server);
    }

    /**
     * Empties the list in place, so getters called afterwards return empty copies until hosts are
     * added again.
     */
    public void clearEvnenia_dataServer() {
        evnenia_dataHosts.clear();
    }

    public void clearIos_pushServer() {
        ios_pushHosts.clear();
    }

    public void clearMessageServer() {
        messageHosts.clear();
    }

    public void clearMessage_shortServer() {
        message_shortHosts.clear();
    }

    public void clearPayServer() {
        payHosts.clear();
    }

    public void clearRecommendServer() {
        recommendHosts.clear();
    }

    public void clearUserServer() {
        userHosts.clear();
    }

    public List<RunningServer> getEvnenia_dataHosts() {
        return cloneAndShuffle(evnenia_dataHosts);
    }

    public List<RunningServer> getIos_pushHosts() {
        return cloneAndShuffle(ios_pushHosts);
    }

    public List<RunningServer> getMessageHosts() {
        return cloneAndShuffle(messageHosts);
    }

    public List<RunningServer> getMessage_shortHosts() {
        return cloneAndShuffle(message_shortHosts);
    }

    public List<RunningServer> getPayHosts() {
        return cloneAndShuffle(payHosts);
    }

    public List<RunningServer> getRecommendHosts() {
        return cloneAndShuffle(recommendHosts);
    }

    public List<RunningServer> getUserHosts() {
        return cloneAndShuffle(userHosts);
    }

    /**
     * Same reload path as BasicClient.reloadClusterInfo.
     */
    public void reloadClusterInfo() {
        Master.initServer();
    }

    /**
     * Removal matches by RunningServer.equals, so a different object with the same host and port
     * removes the stored entry. Only the first match is removed.
     */
    public void removeEvnenia_dataServer(RunningServer server) {
        evnenia_dataHosts.remove(server);
    }

    public void removeIos_pushServer(RunningServer server) {
        ios_pushHosts.remove(server);
    }

    public void removeMessageServer(RunningServer server) {
        messageHosts.remove(server);
    }

    public void removeMessage_shortServer(RunningServer server) {
        message_shortHosts.remove(server);
    }

    public void removePayServer(RunningServer server) {
        payHosts.remove(server);
    }

    public void removeRecommendServer(RunningServer server) {
        recommendHosts.remove(server);
    }

    public void removeUserServer(RunningServer server) {
        userHosts.remove(server);
    }
}
