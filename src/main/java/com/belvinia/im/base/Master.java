/*
 * Fetches the cluster description from master endpoints named in the configuration and copies its
 * host lists into ClusterInfo. initServer reads the keys MASTER1, MASTER2 and so on from
 * CommonProperties and requests each with BasicClient.httpGet. Gson parses each reply as
 * Result<Master>, filling this class and its KnownServer. The first usable reply becomes the
 * static server and ends the search. BasicClient calls initServer when a request finds no working
 * host.
 */
package com.belvinia.im.base;

import com.google.gson.reflect.TypeToken;
import com.belvinia.im.Result;
import com.belvinia.im.config.CommonProperties;
import com.belvinia.im.log.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

class Master extends BaseObject {
    private static final String                    TAG            = "com.belvinia.client.Master";
    private static Master                          server;
    /**
     * Created at class load; its constructor also sets the shared HTTP client's connect timeout.
     */
    private static BasicClient basicClient = new BasicClient();
    public static final Map<String, String>        PROS           = CommonProperties.getInstance()
                                                                      .getConfigs();
    /**
     * TypeToken keeps the generic argument, so Gson builds a Master inside Result rather than a
     * plain map.
     */
    private static final Type respServerType = new TypeToken<Result<Master>>() {
    }.getType();
    /**
     * Gson fills these fields from the reply's JSON keys of the same names.
     */
    private List<String>                           authenticated_clients;
    private KnownServer                            known_servers;
    private List<String>                           watched_server_types;

    private Master() {
    }

    public static Master getServer() {
        return server;
    }

    /**
     * Synchronized and static, so only one reload runs at a time across all callers.
     */
    public synchronized static void initServer() {
        LogUtils.writeLog(TAG, "initServer start");
        // Cleared first, so getServer returns null if no master gives a usable reply.
        server = null;
        LogUtils.writeLog(TAG, "PROS =" + PROS);
        if (PROS.size() > 0) {
            int i = 1;
            String serverUrl;
            // Tries MASTER1 up to MASTERn, where n is the total number of config entries. With
            // five entries of which only MASTER1 and MASTER2 exist, it tries those two and stops
            // at MASTER3, whose key is absent. The keys therefore have to be numbered without
            // gaps.
            for (i = 1; i < PROS.size() + 1; i++) {
                serverUrl = "MASTER" + i;
                LogUtils.writeLog(TAG, serverUrl+"="+ PROS.get(serverUrl));
                if (PROS.containsKey(serverUrl)) {
                    ClusterInfo clusterInfo = ClusterInfo.getInstance();
                    try {
                        // Non-2xx replies and connection errors raise IOException, which is caught
                        // below, and the loop moves on to the next master.
                        String result = basicClient.httpGet(PROS.get(serverUrl))
                                ;
                        LogUtils.writeLog(TAG, serverUrl +"ms="+result);
                        Result<Master> response =  basicClient.parseT(result,
                                respServerType);
                        // A reply lacking resp or its known_servers moves on to the next master
                        // without setting server.
                        if (response == null || response.getResp() == null
                                || response.getResp().getKnown_servers() == null) {
                            LogUtils.writeLog(TAG, serverUrl + " empty reply");
                            continue;
                        }
                        server = response.getResp();

                        // User
                        List<RunningServer> user = server.getKnown_servers()
                                .getUser();
                        if (user != null) {
                            for (RunningServer s : user) {
                                clusterInfo.addUserServer(s);
                            }
                        }

                        // Message
                        List<RunningServer> message = server.getKnown_servers()
                                .getMessage();
                        if (message != null) {
                            for (RunningServer s : message) {
                                clusterInfo.addMessageServer(s);
                            }
                        }


                        // 消息短链接
                        List<RunningServer> message_short = server.getKnown_servers().getMessage_short();
                        if (message_short != null) {
                            for (RunningServer s : message_short) {
                                clusterInfo.addMessage_shortServer(s);
                            }
                        }


                        // Pay
                        List<RunningServer> pay = server.getKnown_servers()
                                .getPay();
                        if (pay != null) {
                            for (RunningServer s : pay) {
                                clusterInfo.addPayServer(s);
                            }
                        }

                        // Recommend
                        List<RunningServer> recommend = server.getKnown_servers()
                                .getRecommend();
                        if (recommend != null) {
                            for (RunningServer s : recommend) {
                                clusterInfo.addRecommendServer(s);
                            }
                        }

                        // Evnenia data
                        List<RunningServer> evnenia_data = server.getKnown_servers()
                                .getEvnenia_data();
                        if (evnenia_data != null) {
                            for (RunningServer s : evnenia_data) {
                                clusterInfo.addEvnenia_dataServer(s);
                            }
                        }

                        LogUtils.writeLog(TAG, "initServer end");
                        // Stops at the first master whose reply was parsed, so later masters are
                        // not contacted.
                        break;
                    } catch (IOException e) {
                        // Only IOException is caught here; a Gson parse exception from parseT
                        // propagates to the caller of initServer.
                        LogUtils.writeLog(TAG, "initServer 异常！");
                        e.printStackTrace();
                    }
                } else {
                    // A missing key ends the search at once, so MASTER3 is never read when MASTER2
                    // is absent.
                    break;
                }

            }
        }
        LogUtils.writeLog(TAG, "initServer end");
    }

    public List<String> getAuthenticated_clients() {
        return authenticated_clients;
    }

    public KnownServer getKnown_servers() {
        return known_servers;
    }

    public List<String> getWatched_server_types() {
        return watched_server_types;
    }

    public void setAuthenticated_clients(List<String> authenticated_clients) {
        this.authenticated_clients = authenticated_clients;
    }

    public void setKnown_servers(KnownServer known_servers) {
        this.known_servers = known_servers;
    }

    public void setWatched_server_types(List<String> watched_server_types) {
        this.watched_server_types = watched_server_types;
    }

    /**
     * Mirrors the known_servers object, with Gson matching field names to JSON keys. initServer
     * copies user, message, message_short, pay, recommend and evnenia_data into ClusterInfo. file
     * and message_long are parsed but not copied, and this class has no list for ios push.
     */
    class KnownServer {
        private List<RunningServer> evnenia_data;
        private List<RunningServer> file;
        private List<RunningServer> message;
        private List<RunningServer> message_long;
        private List<RunningServer> message_short;
        private List<RunningServer> pay;
        private List<RunningServer> recommend;
        private List<RunningServer> user;

        private KnownServer() {
        }

        public List<RunningServer> getEvnenia_data() {
            return evnenia_data;
        }

        public List<RunningServer> getFile() {
            return file;
        }

        public List<RunningServer> getMessage() {
            return message;
        }

        public List<RunningServer> getMessage_long() {
            return message_long;
        }

        public List<RunningServer> getMessage_short() {
            return message_short;
        }

        public List<RunningServer> getPay() {
            return pay;
        }

        public List<RunningServer> getRecommend() {
            return recommend;
        }

        public List<RunningServer> getUser() {
            return user;
        }

        public void setEvnenia_data(List<RunningServer> evnenia_data) {
            this.evnenia_data = evnenia_data;
        }

        public void setFile(List<RunningServer> file) {
            this.file = file;
        }

        public void setMessage(List<RunningServer> message) {
            this.message = message;
        }

        public void setMessage_long(List<RunningServer> message_long) {
            this.message_long = message_long;
        }

        public void setMessage_short(List<RunningServer> message_short) {
            this.message_short = message_short;
        }

        public void setPay(List<RunningServer> pay) {
            this.pay = pay;
        }

        public void setRecommend(List<RunningServer> recommend) {
            this.recommend = recommend;
        }

        public void setUser(List<RunningServer> user) {
            this.user = user;
        }

    }

}
