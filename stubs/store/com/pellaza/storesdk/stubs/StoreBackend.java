/*
 * Stand-in for the store's backend server. An HTTP server on 127.0.0.1 that answers the SDK's
 * /web/app_dev.php/api/Call?action=... requests from its own memory: the tokens it issued, the
 * catalogue the caller fills, purchases, orders, startups and closes. start() sets the JVM's
 * http.proxyHost and http.proxyPort to it, so NetUtil's fixed server address reaches this machine.
 * Everything is unpaid until a test's own call to setPurchased. IsPurchased asked with a token
 * says whether that user bought the package; asked as the guest (no token), whether it is free.
 * A user's bought items are listed only for their token; a package with no catalogue item is unknown.
 */
package com.pellaza.storesdk.stubs;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StoreBackend {

    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String[]> items = new LinkedHashMap<>();
    private final Map<String, List<String>> packs = new LinkedHashMap<>();
    private final Set<String> purchased = new HashSet<>();
    private final Set<String> free = new HashSet<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();

    /** The action of each request received, in order. */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> startups = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> closes = Collections.synchronizedList(new ArrayList<String>());

    private ServerSocket serverSocket;

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "StoreBackend");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverSocket.getLocalPort()));
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public synchronized String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public synchronized void addItem(String packageName, String itemId, String price) {
        items.put(itemId, new String[] {packageName, price});
    }

    public synchronized void addPack(String packId, String... itemIds) {
        packs.put(packId, Arrays.asList(itemIds));
    }

    /** Makes a package, an item or a pack paid. */
    public synchronized void setPurchased(String id) {
        purchased.add(id);
    }

    /** Makes a package free for everyone. */
    public synchronized void setFree(String packageName) {
        free.add(packageName);
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                String header;
                while ((header = in.readLine()) != null && !header.isEmpty()) {
                }
                String target = requestLine.split(" ")[1];
                Map<String, String> query = new HashMap<>();
                for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // the server was stopped, or the client went away
            }
        }
    }

    private synchronized String answer(Map<String, String> query) {
        String action = String.valueOf(query.get("action"));
        actions.add(action);
        if (query.containsKey("token") && !tokens.contains(query.get("token")))
            return error(4, "Invalid token");
        if (action.equals("getUserProductItems") && !query.containsKey("token"))
            return error(4, "Token required");

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errno", 0);
        String itemId = query.get("item_id");
        String packId = query.get("pack_items_id");
        switch (action) {
            case "GetAppToken":
                answer.put("token", newToken());
                break;
            case "IsPurchased":
                answer.put("is_purchased", (query.containsKey("token") ? purchased : free).contains(query.get("packagename")));
                answer.put("revoked", false);
                break;
            case "IsItemPurchased":
            case "IsPackItemsPurchased":
                boolean ofItem = action.equals("IsItemPurchased");
                String id = ofItem ? itemId : packId;
                if (!(ofItem ? items : packs).containsKey(id))
                    return error(2, "Unknown " + (ofItem ? "item " : "pack ") + id);
                answer.put("is_purchased", purchased.contains(id));
                break;
            case "getProductItems":
            case "getUserProductItems":
                List<Map<String, String>> list = new ArrayList<>();
                boolean known = false;
                for (String each : items.keySet())
                    if (items.get(each)[0].equals(query.get("packagename"))) {
                        known = true;
                        if (action.equals("getProductItems") || purchased.contains(each))
                            list.add(item(each));
                    }
                if (!known)
                    return error(2, "Unknown package " + query.get("packagename"));
                answer.put("items", list);
                break;
            case "GetPackItems":
                if (!packs.containsKey(packId))
                    return error(2, "Unknown pack " + packId);
                List<Map<String, String>> packItems = new ArrayList<>();
                for (String each : packs.get(packId))
                    packItems.add(item(each));
                answer.put("items", packItems);
                break;
            case "GetItem":
                if (!items.containsKey(itemId))
                    return error(2, "Unknown item " + itemId);
                answer.put("item", item(itemId));
                break;
            case "PurchaseItem":
            case "PurchasePackItems":
                boolean isItem = action.equals("PurchaseItem");
                if (isItem ? !items.containsKey(itemId) : !packs.containsKey(packId))
                    return error(2, "Unknown " + (isItem ? "item " + itemId : "pack " + packId));
                String transactionId = "T" + (orders.size() + 1);
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("transaction_id", transactionId);
                order.put(isItem ? "item_id" : "pack_items_id", isItem ? itemId : packId);
                order.put("paid", false);
                orders.add(order);
                answer.put("ok", true);
                answer.put("transaction_id", transactionId);
                answer.put("url", "http://www.store.example/pay?transaction_id=" + transactionId);
                break;
            case "GetUserVideos":
                answer.put("orders", orders);
                break;
            case "SubmitAppStartup":
                startups.add(query.get("startups"));
                break;
            case "SubmitAppCloses":
                closes.add(query.get("closes"));
                break;
            default:
                return error(1, "Unknown action " + action);
        }
        return new Gson().toJson(answer);
    }

    private Map<String, String> item(String itemId) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("item_id", itemId);
        item.put("price", items.get(itemId)[1]);
        return item;
    }

    private static String error(int errno, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errno", errno);
        answer.put("error_description", description);
        return new Gson().toJson(answer);
    }
}
