// Part of the backend stand-in (see Backend): the paths of toy shop, cart, orders, addresses and pay.
// Products and categories come from catalog/shop.json; each user's cart, addresses, orders, comments and
// watched toy videos are kept in State. No payment service is reached: an order stays unpaid until
// something outside the app's requests marks it paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Routes.esc;
import static backend.Routes.string;

final class ShopRoutes {

	private static final String WAIT_PAY = "waitPay";
	private static final String EXPRESS = "express";
	private static final String FINISHED = "finished";
	private static final String CANCEL = "cancel";

	private ShopRoutes() {
	}

	static void install(Backend backend) {
		long startedAt = System.currentTimeMillis();
		backend.route("/live/toy/getCategorys.json", request -> categories(backend));
		backend.route("/live/toy/getHotToys.json", request -> hotToys(backend, request, startedAt));
		backend.route("/live/toy/getCategoryToys.json", request -> categoryToys(backend, request, startedAt));
		backend.route("/live/toy/getToyLiked.json", request -> likedToys(backend, request, startedAt));
		backend.route("/live/toy/reportWatch.json", request -> reportWatch(backend, request));
		backend.route("/live/toy/getToyMsgNum.json", request -> msgNum(backend, request));
		backend.route("/live/toy/getShopcart.json", request -> cart(backend, request, startedAt));
		// The product page's own call (its bridge's addShopcart only tells the app to refresh).
		backend.route("/live/toy/addShopcart.json", request -> addToCart(backend, request));
		backend.route("/live/toy/addShopcartPPlays.json", request -> addFromPlay(backend, request));
		backend.route("/live/toy/addShopcartInLike.json", request -> addLiked(backend, request));
		backend.route("/live/toy/setShopcartNum.json", request -> setCartCount(backend, request));
		backend.route("/live/toy/delShopcart.json", request -> deleteFromCart(backend, request));
		backend.route("/live/order/getList.json", request -> orderList(backend, request));
		backend.route("/live/order/cancelPay.json", request -> cancelOrder(backend, request));
		backend.route("/live/order/enterExpress.json", request -> confirmReceipt(backend, request));
		backend.route("/live/toy/orderComment.json", request -> comment(backend, request));
		backend.route("/live/address/getAddress.json", request -> addresses(backend, request));
		backend.route("/live/address/getDefaultAddress.json", request -> defaultAddress(backend, request));
		backend.route("/live/address/updateAddress.json", request -> updateAddress(backend, request));
		backend.route("/live/address/deleteAddress.json", request -> deleteAddress(backend, request));
		backend.route("/live/toyBuy/placeOrderToy.json", request -> placeOrder(backend, request));
		backend.route("/live/toyBuy/pay.json", request -> pay(backend, request));
		backend.route("/live/toyBuy/orderPaymentStatus.json", request -> paymentStatus(backend, request));
		backend.route("/static/child/shop/toy.html", request -> productPage(backend, request));
		backend.route("/static/child/shop/wuliu.html", request -> logisticsPage(backend, request));
		backend.route("/static/child/shop/pay.html", request -> qrPage(backend, request));
		for (JsonObject p : products(backend)) {
			HomeRoutes.routeImage(backend, picturePath(string(p, "pid")));
			if (p.has("videos")) {
				for (JsonElement v : p.getAsJsonArray("videos")) {
					HomeRoutes.routeImage(backend, picturePath(string(v.getAsJsonObject(), "wid")));
				}
			}
		}
	}

	// ---- products ----

	/** CategoryContent: the shop's own categories (the app puts "hot" and "baby_like" before them). */
	private static Reply categories(Backend backend) {
		JsonArray list = new JsonArray();
		for (JsonElement e : backend.catalog().array("shopCategories")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("fav", 1);
			list.add(c);
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("res", true);
		out.put("userCateList", list);
		return Reply.json(out);
	}

	/** All products, best sellers first. */
	private static Reply hotToys(Backend backend, Request request, long startedAt) {
		List<JsonObject> products = products(backend);
		products.sort(Comparator.comparingInt((JsonObject p) -> p.get("saleNum").getAsInt()).reversed());
		List<JsonObject> cards = new ArrayList<>();
		for (JsonObject p : products) {
			cards.add(productCard(backend, p, startedAt));
		}
		return Reply.json(page(cards, request));
	}

	private static Reply categoryToys(Backend backend, Request request, long startedAt) {
		String cid = request.param("cid", "");
		List<JsonObject> cards = new ArrayList<>();
		for (JsonObject p : products(backend)) {
			if (cid.equals(p.get("cid").getAsString())) {
				cards.add(productCard(backend, p, startedAt));
			}
		}
		return Reply.json(page(cards, request));
	}

	/** The toys seen in the videos the baby watched, the latest watched first, with the time watched. */
	private static Reply likedToys(Backend backend, Request request, long startedAt) {
		return Reply.json(page(likedCards(backend, request, startedAt), request));
	}

	private static List<JsonObject> likedCards(Backend backend, Request request, long startedAt) {
		JsonObject watched;
		synchronized (backend.state()) {
			watched = shop(backend, request).getAsJsonObject("watched").deepCopy();
		}
		List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(watched.entrySet());
		entries.sort(Comparator.comparingLong(
				(Map.Entry<String, JsonElement> e) -> e.getValue().getAsJsonObject().get("at").getAsLong()).reversed());
		List<JsonObject> cards = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : entries) {
			for (JsonObject p : products(backend)) {
				JsonObject video = videoOf(p, e.getKey());
				if (video == null || seen.contains(p.get("pid").getAsString())) {
					continue;
				}
				seen.add(p.get("pid").getAsString());
				JsonObject card = productCard(backend, p, startedAt);
				JsonObject product = card.getAsJsonObject("product");
				product.add("video", videoJson(backend, video));
				product.addProperty("scanTime", e.getValue().getAsJsonObject().get("seconds").getAsLong());
				cards.add(card);
			}
		}
		return cards;
	}

	/** Keeps how long the baby watched a video; its toys then show under "baby_like". */
	private static Reply reportWatch(Backend backend, Request request) {
		String wid = request.param("wid", "");
		long seconds;
		try {
			seconds = Long.parseLong(request.param("time", "0"));
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		if (wid.isEmpty() || seconds <= 0) {
			return Reply.json(Routes.result(false, "wid and time are required"));
		}
		synchronized (backend.state()) {
			JsonObject watched = shop(backend, request).getAsJsonObject("watched");
			JsonObject entry = watched.has(wid) ? watched.getAsJsonObject(wid) : new JsonObject();
			entry.addProperty("seconds", (entry.has("seconds") ? entry.get("seconds").getAsLong() : 0) + seconds);
			entry.addProperty("at", System.nanoTime());
			watched.add(wid, entry);
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** ProductMsg: the cart lines, the orders waiting for pay and for receipt, the liked toys. */
	private static Reply msgNum(Backend backend, Request request) {
		Map<String, Object> out = Routes.result(true, "");
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			closeExpired(backend, shop);
			out.put("shopcartMsgNum", shop.getAsJsonArray("cart").size());
			out.put("waitPayNum", countOrders(shop, WAIT_PAY));
			out.put("expressNum", countOrders(shop, EXPRESS));
		}
		out.put("likedMsgNum", likedCards(backend, request, 0).size());
		return Reply.json(out);
	}

	// ---- cart ----

	/** The user's cart, the latest added first; each line shows the product as it stands now. */
	private static Reply cart(Backend backend, Request request, long startedAt) {
		List<JsonObject> cards = new ArrayList<>();
		synchronized (backend.state()) {
			JsonArray cart = shop(backend, request).getAsJsonArray("cart");
			for (int i = cart.size() - 1; i >= 0; i--) {
				JsonObject line = cart.get(i).getAsJsonObject();
				JsonObject p = product(backend, line.get("pid").getAsString());
				if (p == null) {
					continue;
				}
				JsonObject card = productCard(backend, p, startedAt);
				JsonObject product = card.getAsJsonObject("product");
				product.addProperty("color", line.get("color").getAsString());
				product.addProperty("model", line.get("model").getAsString());
				product.addProperty("cnt", line.get("cnt").getAsInt());
				product.addProperty("time", line.get("time").getAsLong());
				if (line.has("wid")) {
					JsonObject video = new JsonObject();
					video.addProperty("wid", line.get("wid").getAsString());
					product.add("video", video);
				}
				cards.add(card);
			}
		}
		return Reply.json(page(cards, request));
	}

	/** pid, color, mode (the model), cnt and wid, as the product page sends them. */
	private static Reply addToCart(Backend backend, Request request) {
		int cnt = request.intParam("cnt", 1);
		return Reply.json(add(backend, request, request.param("pid", ""), request.param("color"),
				request.param("mode"), cnt, request.param("wid")));
	}

	/** The toy shown while a video plays: one of it, in its first color and model. */
	private static Reply addFromPlay(Backend backend, Request request) {
		if (request.param("wid", "").isEmpty()) {
			return Reply.json(Routes.result(false, "wid is required"));
		}
		return Reply.json(add(backend, request, request.param("pid", ""), null, null, 1, request.param("wid")));
	}

	private static Reply addLiked(Backend backend, Request request) {
		String[] pids = request.param("pids", "").split(",");
		for (String pid : pids) {
			if (product(backend, pid) == null) {
				return Reply.json(Routes.result(false, "没有这件商品"));
			}
		}
		Map<String, Object> out = Routes.result(true, "");
		for (String pid : pids) {
			out = add(backend, request, pid, null, null, 1, null);
			if (!Boolean.TRUE.equals(out.get("success"))) {
				break;
			}
		}
		return Reply.json(out);
	}

	private static Map<String, Object> add(Backend backend, Request request, String pid, String color, String model,
			int cnt, String wid) {
		JsonObject p = product(backend, pid);
		if (p == null) {
			return Routes.result(false, "没有这件商品");
		}
		if (p.get("productStatus").getAsInt() != 1) {
			return Routes.result(false, "商品已下架");
		}
		color = choice(p, "colors", color);
		model = choice(p, "models", model);
		if (color == null || model == null) {
			return Routes.result(false, "请选择商品的型号");
		}
		int max = backend.catalog().object("shopRules").get("maxCartCount").getAsInt();
		if (cnt < 1) {
			return Routes.result(false, "数量不能小于1");
		}
		synchronized (backend.state()) {
			JsonArray cart = shop(backend, request).getAsJsonArray("cart");
			JsonObject line = findLine(cart, pid, color, model);
			if (line == null) {
				line = new JsonObject();
				line.addProperty("pid", pid);
				line.addProperty("color", color);
				line.addProperty("model", model);
				line.addProperty("cnt", 0);
				cart.add(line);
			}
			line.addProperty("cnt", Math.min(max, line.get("cnt").getAsInt() + cnt));
			line.addProperty("time", System.currentTimeMillis());
			if (wid != null && !wid.isEmpty()) {
				line.addProperty("wid", wid);
			}
		}
		return Routes.result(true, "");
	}

	/** pid, color, mode and the new count; the count never goes below 1 (deleting is its own call). */
	private static Reply setCartCount(Backend backend, Request request) {
		int cnt = request.intParam("cnt", 0);
		int max = backend.catalog().object("shopRules").get("maxCartCount").getAsInt();
		if (cnt < 1) {
			return Reply.json(Routes.result(false, "数量不能小于1"));
		}
		if (cnt > max) {
			return Reply.json(Routes.result(false, "数量不能大于" + max));
		}
		synchronized (backend.state()) {
			JsonObject line = findLine(shop(backend, request).getAsJsonArray("cart"), request.param("pid", ""),
					request.param("color", ""), request.param("mode", ""));
			if (line == null) {
				return Reply.json(Routes.result(false, "购物车中没有这件商品"));
			}
			line.addProperty("cnt", cnt);
		}
		return Reply.json(Routes.result(true, ""));
	}

	/** pid, and color and mode when the line has them. */
	private static Reply deleteFromCart(Backend backend, Request request) {
		String pid = request.param("pid", "");
		String color = request.param("color", "");
		String model = request.param("mode", "");
		int removed = 0;
		synchronized (backend.state()) {
			JsonArray cart = shop(backend, request).getAsJsonArray("cart");
			for (int i = cart.size() - 1; i >= 0; i--) {
				JsonObject line = cart.get(i).getAsJsonObject();
				if (line.get("pid").getAsString().equals(pid)
						&& (color.isEmpty() || line.get("color").getAsString().equals(color))
						&& (model.isEmpty() || line.get("model").getAsString().equals(model))) {
					cart.remove(i);
					removed++;
				}
			}
		}
		return Reply.json(removed > 0 ? Routes.result(true, "") : Routes.result(false, "购物车中没有这件商品"));
	}

	// ---- orders ----

	/** Cards of the user's orders with the status asked (all, waitPay, express, finished, cancel), newest first. */
	private static Reply orderList(Backend backend, Request request) {
		String status = request.param("status", "all");
		List<JsonObject> cards = new ArrayList<>();
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			closeExpired(backend, shop);
			JsonArray orders = shop.getAsJsonArray("orders");
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject order = orders.get(i).getAsJsonObject();
				if ("all".equals(status) || status.equals(order.get("orderStatus").getAsString())) {
					JsonObject card = new JsonObject();
					card.addProperty("ct", "order");
					card.add("order", orderJson(order));
					cards.add(card);
				}
			}
		}
		return Reply.json(page(cards, request));
	}

	private static Reply cancelOrder(Backend backend, Request request) {
		return Reply.json(changeOrder(backend, request, WAIT_PAY, CANCEL, "订单已不能取消"));
	}

	private static Reply confirmReceipt(Backend backend, Request request) {
		return Reply.json(changeOrder(backend, request, EXPRESS, FINISHED, "订单还不能确认收货"));
	}

	private static Map<String, Object> changeOrder(Backend backend, Request request, String from, String to,
			String refusal) {
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			closeExpired(backend, shop);
			JsonObject order = findOrder(shop, request.param("oid", ""));
			if (order == null) {
				return Routes.result(false, "没有这个订单");
			}
			if (!from.equals(order.get("orderStatus").getAsString())) {
				return Routes.result(false, refusal);
			}
			order.addProperty("orderStatus", to);
			if (CANCEL.equals(to)) {
				order.addProperty("because", "已取消订单");
			}
			order.addProperty(to + "Time", System.currentTimeMillis());
		}
		return Routes.result(true, "");
	}

	/** oid and json=[{pid,model,color,star,content}]: one rating of 1 to 5 stars per product of a finished order. */
	private static Reply comment(Backend backend, Request request) {
		JsonArray grades;
		try {
			grades = JsonParser.parseString(request.param("json", "")).getAsJsonArray();
		} catch (RuntimeException e) {
			return Reply.json(Routes.result(false, "评价内容有误"));
		}
		synchronized (backend.state()) {
			JsonObject order = findOrder(shop(backend, request), request.param("oid", ""));
			if (order == null) {
				return Reply.json(Routes.result(false, "没有这个订单"));
			}
			if (!FINISHED.equals(order.get("orderStatus").getAsString())) {
				return Reply.json(Routes.result(false, "订单完成后才能评价"));
			}
			if (order.get("isComment").getAsBoolean()) {
				return Reply.json(Routes.result(false, "订单已经评价过了"));
			}
			if (grades.size() == 0) {
				return Reply.json(Routes.result(false, "评价内容有误"));
			}
			for (JsonElement e : grades) {
				JsonObject g = e.getAsJsonObject();
				int star = g.has("star") ? g.get("star").getAsInt() : 0;
				if (star < 1 || star > 5 || findLine(order.getAsJsonArray("products"), string(g, "pid"), string(g, "color"),
						string(g, "model")) == null) {
					return Reply.json(Routes.result(false, "评价内容有误"));
				}
			}
			order.add("comments", grades.deepCopy());
			order.addProperty("isComment", true);
		}
		return Reply.json(Routes.result(true, ""));
	}

	// ---- addresses ----

	private static Reply addresses(Backend backend, Request request) {
		Map<String, Object> out = Routes.result(true, "");
		synchronized (backend.state()) {
			out.put("addresses", shop(backend, request).getAsJsonArray("addresses").deepCopy());
		}
		return Reply.json(out);
	}

	/** The default address, or none. */
	private static Reply defaultAddress(Backend backend, Request request) {
		Map<String, Object> out = Routes.result(true, "");
		synchronized (backend.state()) {
			for (JsonElement e : shop(backend, request).getAsJsonArray("addresses")) {
				if (e.getAsJsonObject().get("isDefault").getAsBoolean()) {
					out.put("address", e.getAsJsonObject().deepCopy());
				}
			}
		}
		return Reply.json(out);
	}

	/**
	 * addressId (none for a new one), recipient, tel, province (province, city and area), address and
	 * isDefault. The first address is the default; a new default takes the mark from the others.
	 */
	private static Reply updateAddress(Backend backend, Request request) {
		String recipient = request.param("recipient", "").trim();
		String tel = request.param("tel", "").trim();
		String province = request.param("province", "").trim();
		String detail = request.param("address", "").trim();
		int minLength = backend.catalog().object("shopRules").get("detailMinLength").getAsInt();
		String refusal = recipient.isEmpty() ? "请填写收件人姓名"
				: !tel.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}") ? "请输入正确的联系电话"
				: province.isEmpty() ? "请选择所在地区"
				: detail.length() < minLength ? "详细地址不得少于" + minLength + "个字" : null;
		if (refusal != null) {
			return Reply.json(Routes.result(false, refusal));
		}
		String id = request.param("addressId", "");
		JsonObject address;
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			JsonArray list = shop.getAsJsonArray("addresses");
			address = id.isEmpty() ? null : findById(list, "id", id);
			if (address == null && !id.isEmpty()) {
				return Reply.json(Routes.result(false, "没有这个地址"));
			}
			if (address == null) {
				address = new JsonObject();
				address.addProperty("id", "a" + nextId(shop));
				address.addProperty("isDefault", false);
				list.add(address);
			}
			address.addProperty("recipient", recipient);
			address.addProperty("tel", tel);
			address.addProperty("province", province);
			address.addProperty("address", detail);
			if ("true".equals(request.param("isDefault")) || list.size() == 1) {
				for (JsonElement e : list) {
					e.getAsJsonObject().addProperty("isDefault", false);
				}
				address.addProperty("isDefault", true);
			}
			address = address.deepCopy();
		}
		Map<String, Object> out = Routes.result(true, "");
		out.put("address", address);
		return Reply.json(out);
	}

	private static Reply deleteAddress(Backend backend, Request request) {
		synchronized (backend.state()) {
			JsonArray list = shop(backend, request).getAsJsonArray("addresses");
			JsonObject address = findById(list, "id", request.param("addressId", ""));
			if (address == null) {
				return Reply.json(Routes.result(false, "没有这个地址"));
			}
			list.remove(address);
			if (address.get("isDefault").getAsBoolean() && list.size() > 0) {
				list.get(0).getAsJsonObject().addProperty("isDefault", true);
			}
		}
		return Reply.json(Routes.result(true, ""));
	}

	// ---- pay ----

	/**
	 * productInfo ("pid;color;model;cnt;wid;" joined by ","), fromShopcart, type (wechat or alipay), addressId,
	 * clientV4IP and qrCode: a new unpaid order, and the pay info for its channel.
	 */
	private static Reply placeOrder(Backend backend, Request request) {
		String type = request.param("type", "");
		if (!"wechat".equals(type) && !"alipay".equals(type)) {
			return Reply.json(Routes.result(false, "请选择支付方式"));
		}
		JsonArray items = new JsonArray();
		long amount = 0;
		for (String info : request.param("productInfo", "").split(",")) {
			String[] f = info.split(";", -1);
			JsonObject p = f.length < 4 ? null : product(backend, f[0]);
			if (p == null) {
				return Reply.json(Routes.result(false, "没有这件商品"));
			}
			if (p.get("productStatus").getAsInt() != 1) {
				return Reply.json(Routes.result(false, p.get("name").getAsString() + "已下架"));
			}
			String color = choice(p, "colors", f[1]);
			String model = choice(p, "models", f[2]);
			int cnt;
			try {
				cnt = Integer.parseInt(f[3]);
			} catch (NumberFormatException e) {
				cnt = 0;
			}
			if (color == null || model == null || cnt < 1) {
				return Reply.json(Routes.result(false, "请选择商品的型号和数量"));
			}
			JsonObject item = productJson(backend, p);
			item.addProperty("color", color);
			item.addProperty("model", model);
			item.addProperty("cnt", cnt);
			if (f.length > 4 && !f[4].isEmpty()) {
				JsonObject video = new JsonObject();
				video.addProperty("wid", f[4]);
				item.add("video", video);
			}
			items.add(item);
			amount += p.get("price").getAsLong() * cnt;
		}
		long now = System.currentTimeMillis();
		JsonObject order;
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			JsonObject address = findById(shop.getAsJsonArray("addresses"), "id", request.param("addressId", ""));
			if (address == null) {
				return Reply.json(Routes.result(false, "请添加收货地址"));
			}
			order = new JsonObject();
			order.addProperty("orderId", "o" + nextId(shop));
			order.addProperty("createTime", now);
			order.addProperty("autoCloseTime",
					now + backend.catalog().object("shopRules").get("autoCloseMinutes").getAsLong() * 60000L);
			order.addProperty("orderStatus", WAIT_PAY);
			order.addProperty("amount", amount);
			order.add("address", address.deepCopy());
			order.add("products", items);
			order.addProperty("isComment", false);
			order.addProperty("because", "");
			shop.getAsJsonArray("orders").add(order);
			if ("true".equals(request.param("fromShopcart"))) {
				JsonArray cart = shop.getAsJsonArray("cart");
				for (JsonElement e : items) {
					JsonObject item = e.getAsJsonObject();
					JsonObject line = findLine(cart, string(item, "pid"), string(item, "color"), string(item, "model"));
					if (line != null) {
						cart.remove(line);
					}
				}
			}
			order = order.deepCopy();
		}
		return Reply.json(payInfo(backend, request, order, type));
	}

	/** oid, type, clientV4IP, qrCode and addressId (to change where it goes): pay info for an unpaid order. */
	private static Reply pay(Backend backend, Request request) {
		String type = request.param("type", "");
		if (!"wechat".equals(type) && !"alipay".equals(type)) {
			return Reply.json(Routes.result(false, "请选择支付方式"));
		}
		JsonObject order;
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			closeExpired(backend, shop);
			order = findOrder(shop, request.param("oid", ""));
			if (order == null) {
				return Reply.json(Routes.result(false, "没有这个订单"));
			}
			if (!WAIT_PAY.equals(order.get("orderStatus").getAsString())) {
				return Reply.json(Routes.result(false, "订单已不能支付"));
			}
			String addressId = request.param("addressId", "");
			if (!addressId.isEmpty()) {
				JsonObject address = findById(shop.getAsJsonArray("addresses"), "id", addressId);
				if (address == null) {
					return Reply.json(Routes.result(false, "没有这个地址"));
				}
				order.add("address", address.deepCopy());
			}
			order = order.deepCopy();
		}
		return Reply.json(payInfo(backend, request, order, type));
	}

	/** PayInfo: the QR code's address, or the order string the in-app pay SDK takes. */
	private static Map<String, Object> payInfo(Backend backend, Request request, JsonObject order, String type) {
		String orderId = order.get("orderId").getAsString();
		Map<String, Object> out = Routes.result(true, "");
		out.put("orderId", orderId);
		out.put("requestId", "r" + orderId + "_" + type);
		if ("true".equals(request.param("qrCode"))) {
			out.put("qrCodeUrl", backend.baseUrl() + "static/child/shop/pay.html?oid=" + orderId + "&type=" + type);
		} else if ("alipay".equals(type)) {
			out.put("alipayOrderInfo", "out_trade_no=\"" + orderId + "\"&subject=\"玩具订单\"&total_fee=\""
					+ String.format("%.2f", order.get("amount").getAsLong() / 100.0) + "\"");
		}
		return out;
	}

	/** PayResultContent: paid once the order has left waitPay for express or finished. */
	private static Reply paymentStatus(Backend backend, Request request) {
		String orderId = request.param("orderId", "");
		boolean paid = false;
		synchronized (backend.state()) {
			JsonObject shop = shop(backend, request);
			closeExpired(backend, shop);
			JsonObject order = findOrder(shop, orderId);
			if (order != null) {
				String status = order.get("orderStatus").getAsString();
				paid = EXPRESS.equals(status) || FINISHED.equals(status);
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("orderId", orderId);
		out.put("paySuccess", paid);
		out.put("nextPollInterval", backend.catalog().object("shopRules").get("pollIntervalMs").getAsLong());
		return Reply.json(out);
	}

	// ---- pages ----

	/** The product page: its choices, and buttons that add to the cart or buy through the app's bridge. */
	private static Reply productPage(Backend backend, Request request) {
		JsonObject p = product(backend, request.param("pid", ""));
		if (p == null) {
			return html(404, "<p>没有这件商品</p>");
		}
		JsonObject product = productJson(backend, p);
		StringBuilder body = new StringBuilder();
		body.append("<img src=\"").append(esc(product.get("pic").getAsString())).append("\" width=\"160\">");
		body.append("<h2>").append(esc(string(p, "name"))).append("</h2>");
		body.append("<p>￥").append(p.get("price").getAsLong() / 100.0).append(" <s>￥")
				.append(p.get("originPrice").getAsLong() / 100.0).append("</s> 已售").append(p.get("saleNum"))
				.append(" · ").append(esc(string(p, "fitAge"))).append("</p>");
		body.append(select("color", p.getAsJsonArray("colors"))).append(select("model", p.getAsJsonArray("models")));
		body.append("<input id=\"cnt\" type=\"number\" min=\"1\" value=\"1\">");
		if (p.get("productStatus").getAsInt() == 1) {
			body.append("<button onclick=\"addCart()\">加入购物车</button><button onclick=\"buy()\">立即购买</button>");
		} else {
			body.append("<p>已下架</p>");
		}
		body.append("<p id=\"msg\"></p><script>\nvar product = ").append(product).append(";\n")
				.append("function chosen() {\n")
				.append("  var p = JSON.parse(JSON.stringify(product));\n")
				.append("  p.color = document.getElementById('color').value;\n")
				.append("  p.model = document.getElementById('model').value;\n")
				.append("  p.cnt = parseInt(document.getElementById('cnt').value, 10) || 1;\n")
				.append("  return p;\n}\n")
				.append("function addCart() {\n")
				.append("  var p = chosen(), q = new URLSearchParams(location.search);\n")
				.append("  var form = new URLSearchParams({pid: p.pid, color: p.color, mode: p.model, cnt: p.cnt,\n")
				.append("      wid: q.get('wid') || '', sid: q.get('sid') || '', uid: q.get('uid') || ''});\n")
				.append("  fetch('/live/toy/addShopcart.json', {method: 'POST', body: form}).then(function (r) { return r.json(); })\n")
				.append("    .then(function (r) {\n")
				.append("      document.getElementById('msg').textContent = r.success ? '已加入购物车' : r.msg;\n")
				.append("      if (r.success && window.waqubridge) { waqubridge.addShopcart(JSON.stringify(p)); }\n")
				.append("    });\n}\n")
				.append("function buy() { if (window.waqubridge) { waqubridge.doBuy(JSON.stringify(chosen())); } }\n")
				.append("</script>");
		return html(200, body.toString());
	}

	/** The logistics page of an order: its steps so far and where it goes. */
	private static Reply logisticsPage(Backend backend, Request request) {
		JsonObject order;
		synchronized (backend.state()) {
			order = findOrder(shop(backend, request), request.param("orderId", ""));
			order = order == null ? null : order.deepCopy();
		}
		if (order == null) {
			return html(404, "<p>没有这个订单</p>");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder body = new StringBuilder("<h3>订单 ").append(esc(string(order, "orderId"))).append("</h3><ul>");
		body.append("<li>").append(format.format(new Date(order.get("createTime").getAsLong()))).append(" 已下单</li>");
		String status = string(order, "orderStatus");
		if (EXPRESS.equals(status) || FINISHED.equals(status)) {
			body.append("<li>已付款，已发货</li>");
		}
		if (FINISHED.equals(status)) {
			body.append("<li>").append(format.format(new Date(order.get("finishedTime").getAsLong()))).append(" 已签收</li>");
		}
		if (CANCEL.equals(status)) {
			body.append("<li>已取消</li>");
		}
		JsonObject address = order.getAsJsonObject("address");
		body.append("</ul><p>收货人：").append(esc(string(address, "recipient"))).append(" ")
				.append(esc(string(address, "tel"))).append("</p><p>").append(esc(string(address, "province")))
				.append(esc(string(address, "address"))).append("</p>");
		return html(200, body.toString());
	}

	/** What the QR code opens: the order to pay. No pay service is reached from here. */
	private static Reply qrPage(Backend backend, Request request) {
		return html(200, "<p>订单 " + esc(request.param("oid", "")) + " 请使用"
				+ ("alipay".equals(request.param("type")) ? "支付宝" : "微信") + "支付</p><p>支付服务不可用，订单仍未支付</p>");
	}

	// ---- helpers ----

	/** The shop data kept for the user: cart lines, addresses, orders and watched toy videos. */
	private static JsonObject shop(Backend backend, Request request) {
		JsonObject user = backend.state().user(request.userKey());
		JsonObject shop = user.getAsJsonObject("shop");
		if (shop == null) {
			shop = new JsonObject();
			shop.add("cart", new JsonArray());
			shop.add("addresses", new JsonArray());
			shop.add("orders", new JsonArray());
			shop.add("watched", new JsonObject());
			shop.addProperty("seq", 0);
			user.add("shop", shop);
		}
		return shop;
	}

	private static long nextId(JsonObject shop) {
		long next = shop.get("seq").getAsLong() + 1;
		shop.addProperty("seq", next);
		return next;
	}

	/** Unpaid orders past their close time are cancelled. */
	private static void closeExpired(Backend backend, JsonObject shop) {
		long now = System.currentTimeMillis();
		for (JsonElement e : shop.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (WAIT_PAY.equals(order.get("orderStatus").getAsString()) && order.get("autoCloseTime").getAsLong() < now) {
				order.addProperty("orderStatus", CANCEL);
				order.addProperty("because", "订单超时,自动取消");
			}
		}
	}

	private static int countOrders(JsonObject shop, String status) {
		int n = 0;
		for (JsonElement e : shop.getAsJsonArray("orders")) {
			if (status.equals(e.getAsJsonObject().get("orderStatus").getAsString())) {
				n++;
			}
		}
		return n;
	}

	private static JsonObject findOrder(JsonObject shop, String orderId) {
		return findById(shop.getAsJsonArray("orders"), "orderId", orderId);
	}

	private static JsonObject findById(JsonArray list, String key, String id) {
		for (JsonElement e : list) {
			if (id.equals(string(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The line of a cart (or of an order's products) for pid, color and model, or null. */
	private static JsonObject findLine(JsonArray cart, String pid, String color, String model) {
		for (JsonElement e : cart) {
			JsonObject line = e.getAsJsonObject();
			if (pid.equals(string(line, "pid")) && color.equals(string(line, "color"))
					&& model.equals(string(line, "model"))) {
				return line;
			}
		}
		return null;
	}

	/** The order as Order parses it, without what the server keeps for itself. */
	private static JsonObject orderJson(JsonObject order) {
		JsonObject out = order.deepCopy();
		out.remove("comments");
		return out;
	}

	private static List<JsonObject> products(Backend backend) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : backend.catalog().array("shopProducts")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject product(Backend backend, String pid) {
		for (JsonObject p : products(backend)) {
			if (p.get("pid").getAsString().equals(pid)) {
				return p;
			}
		}
		return null;
	}

	/** The given choice when the product offers it; its first one when none is given; else null. */
	private static String choice(JsonObject p, String key, String wanted) {
		JsonArray options = p.getAsJsonArray(key);
		if (wanted == null || wanted.isEmpty()) {
			return options.size() > 0 ? options.get(0).getAsString() : "";
		}
		for (JsonElement e : options) {
			if (e.getAsString().equals(wanted)) {
				return wanted;
			}
		}
		return null;
	}

	private static JsonObject videoOf(JsonObject p, String wid) {
		if (p.has("videos")) {
			for (JsonElement e : p.getAsJsonArray("videos")) {
				if (wid.equals(string(e.getAsJsonObject(), "wid"))) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject videoJson(Backend backend, JsonObject video) {
		JsonObject out = video.deepCopy();
		out.addProperty("imgUrl", backend.baseUrl() + picturePath(string(video, "wid")));
		return out;
	}

	/**
	 * The toy a video shows, as Product parses it (for the play screen's recommended toy), or null.
	 */
	static JsonObject productOfVideo(Backend backend, String wid) {
		for (JsonObject p : products(backend)) {
			if (p.get("productStatus").getAsInt() == 1 && videoOf(p, wid) != null) {
				return productJson(backend, p);
			}
		}
		return null;
	}

	/** The picture of a product or of a video it is in. */
	private static String picturePath(String id) {
		return "static/child/shop/img/" + id + ".png";
	}

	/** A product as Product parses it. */
	private static JsonObject productJson(Backend backend, JsonObject p) {
		JsonObject out = new JsonObject();
		for (String key : new String[]{"pid", "name", "fitAge", "price", "originPrice", "saleNum", "productStatus"}) {
			out.add(key, p.get(key));
		}
		out.addProperty("pic", backend.baseUrl() + picturePath(string(p, "pid")));
		return out;
	}

	/** A "product" card; a flash sale counts down from when the server started. */
	private static JsonObject productCard(Backend backend, JsonObject p, long startedAt) {
		JsonObject product = productJson(backend, p);
		if (p.has("cutMinutes")) {
			product.addProperty("inCut", true);
			product.addProperty("cutEndTime", startedAt + p.get("cutMinutes").getAsLong() * 60000L);
		}
		JsonObject card = new JsonObject();
		card.addProperty("ct", "product");
		card.add("product", product);
		return card;
	}

	/**
	 * CardContent: the cards from start (default 0), size (default 20) of them; last_pos -1 at the end, and
	 * nothing after it.
	 */
	private static Map<String, Object> page(List<JsonObject> cards, Request request) {
		int start = request.intParam("start", 0);
		return Routes.page(cards, start < 0 ? cards.size() : start, request, card -> card);
	}

	private static String select(String id, JsonArray options) {
		StringBuilder s = new StringBuilder("<select id=\"").append(id).append("\">");
		for (JsonElement e : options) {
			s.append("<option>").append(esc(e.getAsString())).append("</option>");
		}
		return s.append("</select>").toString();
	}

	private static Reply html(int status, String body) {
		return new Reply(status, "text/html; charset=utf-8",
				("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
						+ "content=\"width=device-width\"></head><body>" + body + "</body></html>")
						.getBytes(StandardCharsets.UTF_8));
	}
}
