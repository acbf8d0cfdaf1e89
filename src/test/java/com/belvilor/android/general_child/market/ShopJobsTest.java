package com.belvilor.android.general_child.market;

import static com.belvilor.android.general_child.market.ShopDriver.idle;
import static com.belvilor.android.general_child.market.ShopDriver.withText;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.AddressListActivity;
import com.belvilor.android.general_child.market.activities.EditAddressActivity;
import com.belvilor.android.general_child.market.activities.OrderGradeActivity;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.fragment.BaseProductFragment;
import com.belvilor.android.general_child.market.fragment.ShoppingCarFragment;
import com.belvilor.android.general_child.market.fragment.ShoppingOrderFragment;
import com.belvilor.android.general_child.market.fragment.UserMarketListFragment;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.ui.PayActivity;
import com.belvilor.android.general_child.pay.ui.PaySuccessActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.web.bridge.BuyBridge;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Request;

/**
 * Each shop job as a user reaches it from the app's start, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	private ShopDriver app;

	@Before
	public void setUp() throws Exception {
		app = new ShopDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void browseTheShopAndOpenAProduct() {
		app.call("live/toy/reportWatch.json", "wid", "toyv03", "time", "300");
		UserMarketActivity shop = app.openShop();
		View tabs = shop.findViewById(R.id.v_category_list);
		assertNotNull(withText(tabs, "热门"));

		// The hot list: best sellers first, 20 a page, the next page from last_pos.
		WqRecyclerView list = marketList(shop, "hot");
		HomeRecAdapter cards = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		waitFor(() -> cards.getDataCount() == 20);
		assertEquals("t124", cards.getItem(0).product.pid);
		list.beginLoadMore();
		app.waitForRequest("/live/toy/getHotToys.json", 1);
		waitFor(() -> cards.getDataCount() == 24);
		assertEquals("20", app.sent("/live/toy/getHotToys.json").get(1).param("start"));

		// Cards show the price in yuan, the sold count, off-shelf and the flash-sale countdown.
		View first = cardView(list, 0);
		assertEquals("¥19.0", text(first, R.id.tv_current_price));
		assertEquals("已售5200", text(first, R.id.tv_sell_num));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_product_status).getVisibility());
		assertEquals("t103", cards.getItem(4).product.pid);
		assertEquals("后结束", text(cardView(list, 4), R.id.tv_time_end));

		// "宝宝喜欢": the toys of the videos the baby watched, with the video and the time watched.
		tap(withText(tabs, "宝宝\n喜欢"));
		WqRecyclerView liked = marketList(shop, "baby_like");
		waitFor(() -> liked.getRecyclerView().getAdapter().getItemCount() > 0
				&& ((HomeRecAdapter) liked.getRecyclerView().getAdapter()).getDataCount() == 2);
		View likedCard = cardView(liked, 0);
		assertEquals("挖掘机来帮忙", text(likedCard, R.id.tv_video_title));
		assertEquals("5分钟", text(likedCard, R.id.tv_video_time));

		// A category of the shop's own.
		tap(withText(tabs, "汽车\n模型"));
		WqRecyclerView cars = marketList(shop, "cars");
		waitFor(() -> ((HomeRecAdapter) cars.getRecyclerView().getAdapter()).getDataCount() == 6);
		assertEquals("cars", last("/live/toy/getCategoryToys.json").param("cid"));

		// A card opens the product page; the page adds to the cart (its bridge then has the badge
		// fetched again) and buys through the pay screen.
		cardView(cars, 1).findViewById(R.id.rl_product_info).performClick();
		ProductDetailWebViewActivity page = app.follow(ProductDetailWebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.common_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(app.backend.baseUrl() + "static/child/shop/toy.html?pid=t112&sourceRefer=pmarket_list_cars"));
		BuyBridge bridge = (BuyBridge) shadowOf(web).getJavascriptInterface("waqubridge");
		String chosen = "{\"pid\":\"t112\",\"color\":\"蓝色\",\"model\":\"单辆\",\"cnt\":2,\"price\":2900}";
		app.pageAddsToCart(url, "t112", "蓝色", "单辆", 2);
		int before = app.sent("/live/toy/getToyMsgNum.json").size();
		bridge.addShopcart(chosen);
		app.waitForRequest("/live/toy/getToyMsgNum.json", before);
		waitFor(() -> shop.findViewById(R.id.tv_shopping_count).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) shop.findViewById(R.id.tv_shopping_count)).getText().toString());

		bridge.doBuy(chosen);
		idle();
		PayActivity pay = app.follow(PayActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<Product> bought = (ArrayList<Product>) pay.getIntent().getSerializableExtra("product_list");
		assertEquals("蓝色", bought.get(0).color);
		assertEquals(2, bought.get(0).cnt);
		assertEquals("￥58.0 (免运费)", ((TextView) pay.findViewById(R.id.tv_total_price)).getText().toString());
	}

	@Test
	public void cartSelectCountDeleteAndCheckout() {
		app.pageAddsToCart("t112", "蓝色", "单辆", 1);
		app.pageAddsToCart("t101", "彩虹色", "200粒", 2);
		UserShoppingActivity shopping = openCart(app.openShop());
		ShoppingCarFragment cart = fragment(shopping, ShoppingCarFragment.class);
		waitFor(() -> cart.adapter.getDataCount() == 2);
		assertEquals("t101", cart.adapter.getItem(0).product.pid);

		// Select the latest line: the bar shows its total (price x count) and the checkout count.
		View line = cardView(cart, 0);
		line.performClick();
		TextView total = (TextView) cart.rootView.findViewById(R.id.tv_total_price);
		TextView checkout = (TextView) cart.rootView.findViewById(R.id.tv_add_cart);
		assertEquals("￥178.0", total.getText().toString());
		assertEquals("结算(1)", checkout.getText().toString());

		// + and − set the count on the server; it never goes below 1.
		TextView count = (TextView) line.findViewById(R.id.tv_product_count);
		line.findViewById(R.id.img_plus).performClick();
		waitFor(() -> "3".contentEquals(count.getText()));
		Request set = app.sent("/live/toy/setShopcartNum.json").get(0);
		assertEquals("3", set.param("cnt"));
		assertEquals("200粒", set.param("mode"));
		assertEquals("￥267.0", total.getText().toString());
		line.findViewById(R.id.img_minus).performClick();
		waitFor(() -> "2".contentEquals(count.getText()));
		line.findViewById(R.id.img_minus).performClick();
		waitFor(() -> "1".contentEquals(count.getText()));
		line.findViewById(R.id.img_minus).performClick();
		idle();
		assertEquals(3, app.sent("/live/toy/setShopcartNum.json").size());
		assertEquals("￥89.0", total.getText().toString());

		// A long press deletes the other line after a confirmation.
		cardView(cart, 1).performLongClick();
		ShopDriver.tapInDialog("确定");
		app.waitForRequest("/live/toy/delShopcart.json", 0);
		Request delete = app.sent("/live/toy/delShopcart.json").get(0);
		assertEquals("t112", delete.param("pid"));
		assertEquals("单辆", delete.param("mode"));
		waitFor(() -> cart.adapter.getDataCount() == 1);

		// Checkout takes the selected lines to the pay screen.
		checkout.performClick();
		PayActivity pay = app.follow(PayActivity.class);
		assertTrue(pay.getIntent().getBooleanExtra("from_shop_cart", false));
		assertEquals("￥89.0 (免运费)", ((TextView) pay.findViewById(R.id.tv_total_price)).getText().toString());
	}

	@Test
	public void ordersByStatusCancelTrackConfirmAndRate() {
		String address = app.seedAddress();
		String waiting = app.seedOrder(address, "t106;棕色;30厘米;1;");
		String sent = app.seedOrder(address, "t111;黄色;六辆装;1;");
		app.markOrder(sent, "express");
		String done = app.seedOrder(address, "t117;彩色;一套;2;");
		app.markOrder(done, "finished");
		UserShoppingActivity shopping = openCart(app.openShop());
		shopping.findViewById(R.id.ll_shopping_order).performClick();
		ShoppingOrderFragment orders = fragment(shopping, ShoppingOrderFragment.class);
		WqRecyclerView list = (WqRecyclerView) orders.getView().findViewById(R.id.rrv_list);
		HomeRecAdapter cards = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		waitFor(() -> cards.getDataCount() == 3);
		assertEquals("all", app.sent("/live/order/getList.json").get(0).param("status"));
		assertEquals(done, cards.getItem(0).order.orderId);

		// An unpaid order is cancelled.
		View card = cardView(list, 2);
		assertEquals("等待付款", text(card, R.id.tv_order_status));
		card.findViewById(R.id.tv_first_btn).performClick();
		waitFor(() -> "已取消".equals(text(card, R.id.tv_order_status)));
		assertEquals(waiting, app.sent("/live/order/cancelPay.json").get(0).param("oid"));
		assertEquals("cancel", app.markOrder(waiting, null).get("orderStatus").getAsString());

		// The orders waiting for receipt: track the parcel, then confirm receipt.
		orders.getView().findViewById(R.id.rl_wait_receive).performClick();
		waitFor(() -> cards.getDataCount() == 1 && sent.equals(cards.getItem(0).order.orderId));
		assertEquals("express", last("/live/order/getList.json").param("status"));
		View parcel = cardView(list, 0);
		parcel.findViewById(R.id.tv_first_btn).performClick();
		Intent track = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Message page = (Message) track.getSerializableExtra("extra_message");
		assertEquals(app.backend.baseUrl() + "static/child/shop/wuliu.html?orderId=" + sent, page.url);
		parcel.findViewById(R.id.tv_second_btn).performClick();
		waitFor(() -> "已完成".equals(text(parcel, R.id.tv_order_status)));
		assertEquals("去评论", text(parcel, R.id.tv_second_btn));

		// Rate it: stars (5 unless changed) and a comment per product, after a confirmation.
		parcel.findViewById(R.id.tv_second_btn).performClick();
		OrderGradeActivity grade = app.follow(OrderGradeActivity.class);
		WqRecyclerView products = (WqRecyclerView) grade.findViewById(R.id.list_view);
		waitFor(() -> products.getRecyclerView().getChildCount() == 1);
		((EditText) products.getRecyclerView().getChildAt(0).findViewById(R.id.et_comment)).setText("很结实");
		grade.findViewById(R.id.btn_action).performClick();
		ShopDriver.tapInDialog("确认");
		waitFor(grade::isFinishing);
		Request rating = app.sent("/live/toy/orderComment.json").get(0);
		assertEquals(sent, rating.param("oid"));
		assertTrue(rating.param("json"), rating.param("json").contains("\"star\":5") && rating.param("json").contains("很结实"));
		app.back();
		assertEquals(View.GONE, cardView(list, 0).findViewById(R.id.tv_second_btn).getVisibility());
		assertTrue(app.markOrder(sent, null).get("isComment").getAsBoolean());
	}

	@Test
	public void addressesAddEditAndDelete() {
		UserShoppingActivity shopping = openCart(app.openShop());
		shopping.findViewById(R.id.btn_action).performClick();
		AddressListActivity addresses = app.follow(AddressListActivity.class);
		ListView rows = (ListView) addresses.findViewById(R.id.lsv_address);
		waitFor(() -> !app.sent("/live/address/getAddress.json").isEmpty());

		// Add one: name, phone, the province/city/area picker, the street.
		addresses.findViewById(R.id.btn_action).performClick();
		EditAddressActivity edit = app.follow(EditAddressActivity.class);
		((EditText) edit.findViewById(R.id.et_recipient)).setText("王小明");
		((EditText) edit.findViewById(R.id.et_phone)).setText("13800138000");
		edit.findViewById(R.id.tv_area_edit).performClick();
		View content = edit.findViewById(android.R.id.content);
		waitFor(() -> ShopDriver.all(content, NumberPicker.class).size() == 3);
		List<NumberPicker> wheels = ShopDriver.all(content, NumberPicker.class);
		turn(wheels.get(0), 4);
		turn(wheels.get(1), 1);
		turn(wheels.get(2), 2);
		withText(content, "完成").performClick();
		assertEquals("广东省深圳市南山区", text(edit.getWindow().getDecorView(), R.id.tv_area_edit));
		((EditText) edit.findViewById(R.id.et_address_detail)).setText("科技园一号楼");
		edit.findViewById(R.id.btn_action).performClick();
		waitFor(edit::isFinishing);
		Request saved = app.sent("/live/address/updateAddress.json").get(0);
		assertEquals("广东省深圳市南山区", saved.param("province"));
		app.back();
		waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		idle();
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals("王小明  13800138000", text(row, R.id.tv_name_phone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_default_address).getVisibility());

		// From "my shopping" a tap edits it.
		rows.performItemClick(row, rows.getHeaderViewsCount(), 0);
		EditAddressActivity change = app.follow(EditAddressActivity.class);
		assertEquals("科技园一号楼", text(change.getWindow().getDecorView(), R.id.et_address_detail));
		((EditText) change.findViewById(R.id.et_address_detail)).setText("科技园二号楼三层");
		change.findViewById(R.id.btn_action).performClick();
		waitFor(change::isFinishing);
		assertNull(saved.param("addressId"));
		Address kept = (Address) rows.getItemAtPosition(rows.getHeaderViewsCount());
		assertEquals(kept.id, app.sent("/live/address/updateAddress.json").get(1).param("addressId"));
		app.back();
		waitFor(() -> text(rows.getChildAt(rows.getHeaderViewsCount()), R.id.tv_address).endsWith("二号楼三层"));

		// Delete it after a confirmation; the list is then empty.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_delete_address).performClick();
		ShopDriver.tapInDialog("确认");
		waitFor(() -> app.sent("/live/address/getAddress.json").size() == 4);
		idle();
		assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals(0, app.call("live/address/getAddress.json").getAsJsonArray("addresses").size());
	}

	/** Turns a picker wheel to index as a finger would. */
	private static void turn(NumberPicker wheel, int index) {
		int old = wheel.getValue();
		wheel.setValue(index);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
	}

	@Test
	public void payByQrCodeAndInApp() {
		String address = app.seedAddress();
		app.pageAddsToCart("t101", "彩虹色", "200粒", 1);
		UserShoppingActivity shopping = openCart(app.openShop());
		ShoppingCarFragment cart = fragment(shopping, ShoppingCarFragment.class);
		waitFor(() -> cart.adapter.getDataCount() == 1);
		cardView(cart, 0).performClick();
		cart.rootView.findViewById(R.id.tv_add_cart).performClick();
		PayActivity pay = app.follow(PayActivity.class);

		// The default address comes first; "去支付" opens the ways to pay, WeChat's QR code first.
		waitFor(() -> "王小明  13800138000".equals(text(pay.getWindow().getDecorView(), R.id.tv_name_and_phone)));
		pay.findViewById(R.id.btn_action).performClick();
		waitFor(() -> !app.sent("/live/toyBuy/placeOrderToy.json").isEmpty());
		Request placed = app.sent("/live/toyBuy/placeOrderToy.json").get(0);
		assertEquals("t101;彩虹色;200粒;1;;", placed.param("productInfo"));
		assertEquals("true", placed.param("fromShopcart"));
		assertEquals("wechat", placed.param("type"));
		assertEquals(address, placed.param("addressId"));
		ImageView qr = (ImageView) pay.findViewById(R.id.img_pay_qr_code);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 300);
		assertEquals(0, app.call("live/toy/getShopcart.json").getAsJsonArray("cards").size());

		// Unpaid: the status is asked again and again.
		waitFor(() -> app.sent("/live/toyBuy/orderPaymentStatus.json").size() >= 2);
		String orderId = app.sent("/live/toyBuy/orderPaymentStatus.json").get(0).param("orderId");

		// In-app Alipay: the pay stand-in answers that the user left without paying.
		pay.findViewById(R.id.tv_ali_pay).performClick();
		waitFor(() -> lastHas("/live/toyBuy/pay.json", "type", "alipay"));
		pay.findViewById(R.id.tv_pay_order).performClick();
		waitFor(() -> "您取消了支付!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("false", last("/live/toyBuy/pay.json").param("qrCode"));

		// Leaving: the panel closes, then the cancel dialog; the cart screen shows the order unpaid.
		pay.onBackPressed();
		pay.onBackPressed();
		ShopDriver.tapInDialog("确认取消");
		app.back();
		shopping.findViewById(R.id.ll_shopping_order).performClick();
		WqRecyclerView list = (WqRecyclerView) fragment(shopping, ShoppingOrderFragment.class).getView().findViewById(R.id.rrv_list);
		HomeRecAdapter orders = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		waitFor(() -> orders.getDataCount() == 1);
		assertEquals(orderId, orders.getItem(0).order.orderId);

		// "去支付" on the order: its QR code again; once the payment is made the success screen opens.
		cardView(list, 0).findViewById(R.id.tv_second_btn).performClick();
		PayActivity again = app.follow(PayActivity.class);
		waitFor(() -> lastHas("/live/toyBuy/pay.json", "oid", orderId) && lastHas("/live/toyBuy/pay.json", "qrCode", "true"));
		app.markOrder(orderId, "express");
		waitFor(() -> again.getWindow().getDecorView() != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PaySuccessActivity success = app.follow(PaySuccessActivity.class);
		success.findViewById(R.id.tv_go_main).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list of the shop's category cid. */
	private static WqRecyclerView marketList(UserMarketActivity shop, String cid) {
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserMarketListFragment && ("pmarket_list_" + cid).equals(((UserMarketListFragment) f).getPageName())) {
				return (WqRecyclerView) f.getView().findViewById(R.id.rrv_list);
			}
		}
		throw new AssertionError("no list of " + cid);
	}

	/** Taps view, or the nearest of its parents that takes taps. */
	private static void tap(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	private boolean lastHas(String path, String name, String value) {
		return !app.sent(path).isEmpty() && value.equals(last(path).param(name));
	}

	private Request last(String path) {
		List<Request> all = app.sent(path);
		return all.get(all.size() - 1);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private UserShoppingActivity openCart(UserMarketActivity shop) {
		shop.findViewById(R.id.rl_shopping_car).performClick();
		return app.follow(UserShoppingActivity.class);
	}

	/** The fragment of type the screen shows. */
	static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The card at position, scrolled into view. */
	static View cardView(BaseProductFragment list, int position) {
		return cardView(list.recyclerView, position);
	}

	static View cardView(WqRecyclerView list, int position) {
		list.getRecyclerView().scrollToPosition(position);
		idle();
		return list.getRecyclerView().getLayoutManager().findViewByPosition(position);
	}
}
