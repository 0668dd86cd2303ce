/*
 * Part of the server stand-in (see AppServer): the wallet and the membership quiz. A balance is the
 * sum of the user's "bills"; recharge orders are created in "orders" and never paid (status stays
 * 1, never 4), so nothing credits a balance. Paying for a chat ("chatPaid") needs the balance.
 * The quiz is the "questionnaires" table; submitted answers go to "applications".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the wallet, recharge and quiz handlers on the server; every handler reads and writes
 * the shared server.state tables, and a balance is summed again from the bills on each call.
 */
class WalletRoutes implements AppServer.Routes {
    static final int BALANCE_TOO_LOW = 25017;
    static final int ORDER_CREATED = 1;

    @Override
    public void register(AppServer server) {
        server.route("wallet/balance.json", req -> State.ok("balance", balance(server.state, req.needUser())));
        server.route("wallet/bills.json", req -> {
            JsonObject me = req.needUser();
            long since = req.longParam("sinceId", 0);
            List<JsonObject> rows = server.state.rows("bills", b -> MessageRoutes.jid(me).equals(MessageRoutes.str(b, "jid"))
                    && (since <= 0 || b.get("createTime").getAsLong() < since));
            rows.sort(Comparator.comparingLong((JsonObject b) -> b.get("createTime").getAsLong()).reversed());
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject b : rows.subList(0, Math.min(rows.size(), MessageRoutes.PAGE))) {
                out.add(State.obj("id", MessageRoutes.str(b, "id"), "title", MessageRoutes.str(b, "title"),
                        "content", MessageRoutes.str(b, "content"), "change", b.get("change"), "createTime", b.get("createTime")));
            }
            return State.ok("data", State.array(out));
        });
        server.route("wallet/payChat.json", req -> {
            JsonObject me = req.needUser();
            State s = server.state;
            JsonObject other = s.find("users", "jid", req.param("jid"));
            if (other == null) {
                throw new AppServer.Fail(-1, "用户不存在");
            }
            if (MessageRoutes.chatOpen(s, me, other)) {
                return State.ok("info", "已开通");
            }
            int price = MessageRoutes.ct(other);
            if (balance(s, me) < price) {
                throw new AppServer.Fail(BALANCE_TOO_LOW, String.valueOf(price));
            }
            long now = State.nowMicros();
            bill(s, me, "聊天", "与" + MessageRoutes.str(other, "nick") + "聊天", -price, now);
            bill(s, other, "聊天收入", MessageRoutes.str(me, "nick") + "发起聊天", price, now);
            s.add("chatPaid", State.obj("jid", MessageRoutes.jid(me), "toJid", MessageRoutes.jid(other), "ct", price, "createTime", now));
            return State.ok("info", "支付成功");
        });
        server.route("wallet/charge/alipay.json", req -> {
            JsonObject order = newOrder(server.state, req, "alipay");
            // The payInfo here holds only the order number and the amount, with no signature. A
            // real Alipay app order string also carries the app id and the method, and is signed
            // by the merchant.
            return State.ok("chargeOrderNo", order.get("order_no").getAsString(), "ct", order.get("ct"),
                    "payInfo", "out_trade_no=" + order.get("order_no").getAsString() + "&total_amount=" + order.get("amount").getAsInt());
        });
        server.route("wallet/charge/weixin.json", req -> {
            JsonObject order = newOrder(server.state, req, "weixin");
            String no = order.get("order_no").getAsString();
            // The appId and partnerId are fixed values, and sign is only the hex hash code of the
            // order number. WeChat Pay computes its sign over the request fields using the
            // merchant key.
            return State.ok("chargeOrderNo", no, "ct", order.get("ct"), "prepayId", "wx" + no, "appId", "wxstandin",
                    "partnerId", "1000000", "packageValue", "Sign=WXPay", "nonceStr", Long.toHexString(no.hashCode() & 0xffffffffL),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(no.hashCode()));
        });
        server.route("wallet/order.json", req -> {
            JsonObject me = req.needUser();
            JsonObject order = server.state.find("orders", "order_no", req.param("orderNo"));
            if (order == null || !MessageRoutes.jid(me).equals(MessageRoutes.str(order, "jid"))) {
                throw new AppServer.Fail(-1, "订单不存在");
            }
            return State.ok("data", State.obj("status", order.get("status"), "ct", order.get("ct"), "order_no", order.get("order_no")));
        });

        server.route("user/perDayCommentCountApply/questionnaire", req -> {
            JsonObject me = req.needUser();
            JsonArray all = server.state.table("questionnaires");
            if (all.size() == 0) {
                throw new AppServer.Fail(-1, "暂无问卷");
            }
            JsonObject q = all.get(0).getAsJsonObject().deepCopy();
            q.addProperty("jid", MessageRoutes.jid(me));
            q.addProperty("createTime", State.nowMicros());
            return State.ok("data", q);
        });
        server.route("user/perDayCommentCountApply/submit", req -> {
            JsonObject me = req.needUser();
            JsonObject q = server.state.find("questionnaires", "id", req.param("questionnaireId"));
            if (q == null) {
                throw new AppServer.Fail(-1, "问卷不存在");
            }
            Map<String, String> answers = new HashMap<>();
            try {
                for (JsonElement e : JsonParser.parseString(req.param("answers")).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    answers.put(MessageRoutes.str(a, "questionId"), MessageRoutes.str(a, "value"));
                }
            } catch (RuntimeException e) {
                throw new AppServer.Fail(-1, "答案格式错误");
            }
            for (JsonElement e : q.getAsJsonArray("questions")) {
                JsonObject question = e.getAsJsonObject();
                String value = answers.get(MessageRoutes.str(question, "id"));
                JsonArray options = question.has("options") ? question.getAsJsonArray("options") : new JsonArray();
                if (value == null || value.trim().isEmpty() || (options.size() > 0 && !isOption(options, value))) {
                    throw new AppServer.Fail(-1, "请回答全部问题");
                }
            }
            server.state.add("applications", State.obj("jid", MessageRoutes.jid(me), "questionnaireId", q.get("id"),
                    "answers", req.param("answers"), "status", "pending", "createTime", State.nowMicros()));
            return State.ok("info", "申请已提交");
        });
    }

    private static boolean isOption(JsonArray options, String value) {
        for (JsonElement o : options) {
            if (MessageRoutes.str(o.getAsJsonObject(), "position").equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    static double balance(State s, JsonObject user) {
        double sum = 0;
        for (JsonObject b : s.rows("bills", b -> MessageRoutes.jid(user).equals(MessageRoutes.str(b, "jid")))) {
            sum += b.get("change").getAsDouble();
        }
        return sum;
    }

    private static void bill(State s, JsonObject user, String title, String content, int change, long time) {
        s.add("bills", State.obj("id", s.nextId("bills", "id"), "jid", MessageRoutes.jid(user), "title", title,
                "content", content, "change", change, "createTime", time));
    }

    private static JsonObject newOrder(State s, AppServer.Req req, String channel) {
        JsonObject me = req.needUser();
        int amount = req.intParam("amount", 0);
        if (amount <= 0) {
            throw new AppServer.Fail(-1, "请选择金额");
        }
        String no = "C" + System.currentTimeMillis() + s.nextId("orders", "id");
        return s.add("orders", State.obj("id", s.nextId("orders", "id"), "order_no", no, "jid", MessageRoutes.jid(me),
                "amount", amount, "ct", amount, "channel", channel, "status", ORDER_CREATED, "createTime", State.nowMicros()));
    }
}
