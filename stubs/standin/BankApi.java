/*
 * Stand-in for the bank part of the Ralnevan platform's servers (/1/{appKey}/bank/...): the coin balance, the
 * inventory, the coin (credit) items, debit transactions and their states, gifts, and the crediting of store
 * receipts. It keeps one account in memory: the balance, items and transactions a test gives it, changed by the
 * requests it is sent. Every request must carry a Bearer token that PlatformServer issued (issueToken), else it
 * answers 401. A receipt it cannot verify it refuses: 122 (not a receipt for the item), 121 (already credited).
 * A gift is refused unless a test set giftAmount.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BankApi implements PlatformServer.Area {

    private final PlatformServer server;

    public volatile int balance;
    public volatile String currency = "MobaCoin";
    public volatile String currencyIcon = "";
    /** Coins a gift (PUT bank/gift/@app/{userId}) adds; null: gifts are refused. */
    public volatile Integer giftAmount;
    /** Inventory items by id: {id, name, value, description, imageUrl}. */
    public final Map<String, JSONObject> items = new ConcurrentHashMap<String, JSONObject>();
    /** Coin items of bank/items: {sku, value, currency, display_name, origin_price, ...}. */
    public final List<JSONObject> creditItems = new CopyOnWriteArrayList<JSONObject>();
    /** Debit transactions by id: {id, items[{item, quantity}], comment, state, published, updated}. */
    public final Map<String, JSONObject> transactions = new ConcurrentHashMap<String, JSONObject>();
    /** The bodies of the bank/credit requests that were credited. */
    public final List<JSONObject> credits = new CopyOnWriteArrayList<JSONObject>();
    /** Each bank request received, as "METHOD path". */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final Set<String> creditedReceipts = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private static final Map<PlatformServer, BankApi> APIS = new ConcurrentHashMap<PlatformServer, BankApi>();

    private BankApi(PlatformServer server) {
        this.server = server;
    }

    /** The bank of this server (added to it on first use). */
    public static synchronized BankApi on(PlatformServer server) {
        BankApi api = APIS.get(server);
        if (api == null) {
            api = new BankApi(server);
            server.add(api);
            APIS.put(server, api);
        }
        return api;
    }

    /** Forgets all data and sets the balance. */
    public synchronized void reset(int balance, String currency) {
        this.balance = balance;
        this.currency = currency;
        this.giftAmount = null;
        items.clear();
        creditItems.clear();
        transactions.clear();
        credits.clear();
        requests.clear();
        creditedReceipts.clear();
    }

    /**
     * What the debit page does when the user confirms: a new transaction of the item, authorized. Also the answer
     * to POST bank/debit/@app with body {items:[{item:{id}, quantity}], comment}.
     */
    public synchronized JSONObject createTransaction(String itemId, int quantity, String comment) throws JSONException {
        JSONObject item = items.get(itemId);
        if (item == null) {
            return null;
        }
        String now = String.valueOf(System.currentTimeMillis());
        JSONObject t = new JSONObject().put("id", "tx" + nextId.getAndIncrement()).put("comment", comment)
                .put("state", "authorized").put("published", now).put("updated", now)
                .put("items", new JSONArray().put(new JSONObject().put("item", new JSONObject(item.toString())).put("quantity", quantity)));
        transactions.put(t.getString("id"), t);
        return t;
    }

    @Override
    public boolean answer(PlatformServer.Call call) throws Exception {
        if (!call.path.startsWith("bank/")) {
            return false;
        }
        requests.add(call.method + " " + call.path);
        String auth = call.authorization;
        if (auth == null || !auth.startsWith("Bearer ") || !server.issuedTokens.contains(auth.substring(7))) {
            call.reply(401, error(401, "unauthorized"));
            return true;
        }
        String[] p = call.path.split("/");
        synchronized (this) {
            if (call.method.equals("GET") && call.path.equals("bank/balance")) {
                call.reply(200, new JSONObject().put("success", true).put("balance", balance).put("currency", currency)
                        .put("currency_icon", currencyIcon).toString());
            } else if (call.method.equals("GET") && p.length == 4 && p[1].equals("inventory") && p[2].equals("@app")) {
                inventory(call, p[3]);
            } else if (call.method.equals("GET") && call.path.equals("bank/items")) {
                JSONArray list = new JSONArray();
                for (JSONObject item : creditItems) {
                    list.put(item);
                }
                call.reply(200, new JSONObject().put("success", true).put("items", list).toString());
            } else if (call.method.equals("POST") && call.path.equals("bank/debit/@app")) {
                JSONObject body = new JSONObject(call.body);
                JSONObject first = body.getJSONArray("items").getJSONObject(0);
                JSONObject t = createTransaction(first.getJSONObject("item").getString("id"), first.getInt("quantity"), body.optString("comment"));
                call.reply(t == null ? 404 : 200, t == null ? error(404, "no such item") : t.toString());
            } else if (p.length == 4 && p[1].equals("debit") && p[2].equals("@app")) {
                debit(call, transactions.get(p[3]));
            } else if (call.method.equals("PUT") && p.length == 4 && p[1].equals("gift") && p[2].equals("@app")) {
                if (giftAmount == null) {
                    call.reply(403, error(403, "no gift for user " + p[3]));
                } else {
                    balance += giftAmount;
                    call.reply(200, new JSONObject().put("success", true).put("amount", giftAmount.intValue()).toString());
                }
            } else if (call.method.equals("POST") && call.path.equals("bank/credit")) {
                credit(call);
            } else {
                return false;
            }
        }
        return true;
    }

    private void inventory(PlatformServer.Call call, String ids) throws Exception {
        JSONArray entry = new JSONArray();
        for (String id : ids.split(",")) {
            if (items.containsKey(id)) {
                entry.put(items.get(id));
            }
        }
        call.reply(entry.length() == 0 ? 404 : 200,
                entry.length() == 0 ? error(404, "no such item") : new JSONObject().put("entry", entry).toString());
    }

    /** GET: the transaction; PUT ?state=authorized/open/close/cancel: moves it on, opening debits the balance. */
    private void debit(PlatformServer.Call call, JSONObject t) throws Exception {
        if (t == null) {
            call.reply(404, error(404, "no such transaction"));
            return;
        }
        if (call.method.equals("PUT")) {
            String state = t.getString("state");
            String action = call.query.get("state");
            int cost = 0;
            JSONArray lines = t.getJSONArray("items");
            for (int i = 0; i < lines.length(); i++) {
                cost += lines.getJSONObject(i).getJSONObject("item").getInt("value") * lines.getJSONObject(i).getInt("quantity");
            }
            Map<String, String> next = new LinkedHashMap<String, String>();
            next.put("new>authorized", "authorized");
            next.put("authorized>open", "open");
            next.put("open>close", "closed");
            next.put("authorized>cancel", "canceled");
            next.put("open>cancel", "canceled");
            String to = next.get(state + ">" + action);
            if (to == null) {
                call.reply(409, error(409, "cannot " + action + " a transaction that is " + state));
                return;
            }
            if (to.equals("open")) {
                if (balance < cost) {
                    call.reply(402, error(402, "balance too low"));
                    return;
                }
                balance -= cost;
            } else if (to.equals("canceled") && state.equals("open")) {
                balance += cost;
            }
            t.put("state", to).put("updated", String.valueOf(System.currentTimeMillis()));
        }
        call.reply(200, t.toString());
    }

    /**
     * Credits the coin item of a store receipt: Google's {data: purchase JSON (productId, purchaseToken), signature}
     * as a string, or Amazon's {purchase_token, request_id, user_id}.
     */
    private void credit(PlatformServer.Call call) throws Exception {
        JSONObject body = new JSONObject(call.body);
        String sku = body.getJSONObject("item").optString("sku");
        Object receipt = body.opt("receipt");
        String token = null;
        try {
            if (receipt instanceof JSONObject) {
                token = ((JSONObject) receipt).optString("purchase_token", null);
            } else if (receipt instanceof String) {
                JSONObject data = new JSONObject(new JSONObject((String) receipt).getString("data"));
                token = sku.equals(data.optString("productId")) ? data.optString("purchaseToken", null) : null;
            }
        } catch (JSONException e) {
            token = null;
        }
        JSONObject item = null;
        for (JSONObject i : creditItems) {
            item = sku.equals(i.optString("sku")) ? i : item;
        }
        if (token == null || token.length() == 0 || item == null) {
            call.reply(400, error(122, "receipt verification failed"));
        } else if (!creditedReceipts.add(token)) {
            call.reply(400, error(121, "receipt already credited"));
        } else {
            balance += item.getInt("value") * body.getJSONObject("item").optInt("quantity", 1);
            credits.add(body);
            call.reply(200, new JSONObject().put("success", true).put("balance", balance).toString());
        }
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("error", code).put("error_msg", message).toString();
    }
}
