package com.belvilor.android.general_child.market;

import static com.belvilor.android.general_child.market.ShopDriver.idle;
import static com.belvilor.android.general_child.market.ShopJobsTest.cardView;
import static com.belvilor.android.general_child.market.ShopJobsTest.fragment;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.AddressListActivity;
import com.belvilor.android.general_child.market.activities.EditAddressActivity;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.fragment.ShoppingCarFragment;
import com.belvilor.android.general_child.market.fragment.ShoppingOrderFragment;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.pay.ui.PayActivity;
import com.belvilor.android.general_child.pay.view.PayWayView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.JsonUtils;
import unnamed.PrefUtils;
import unnamed.ProductMsgFetcher;

/**
 * The rules the shop jobs rest on: totals, the off-shelf block, the address checks, order state
 * changes and their counts, and how the pay screen handles unpaid, failed and expired answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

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
	public void theShopOpensAtTheListAskedFor() {
		app.call("live/toy/reportWatch.json", "wid", "toyv02", "time", "120");
		UserMarketActivity shop = app.open(UserMarketActivity.class, new Intent().putExtra("index", 1));
		waitFor(() -> !app.sent("/live/toy/getToyLiked.json").isEmpty());
		assertEquals(1, ((ViewPager) shop.findViewById(R.id.v_view_pager)).getCurrentItem());
	}

	@Test
	public void cartTotalsAndTheOffShelfBlock() {
		app.pageAddsToCart("t101", "彩虹色", "200粒", 2);
		app.pageAddsToCart("t112", "红色", "单辆", 1);
		app.pageAddsToCart("t105", "混色", "500片", 3);
		offShelf("t105");
		UserShoppingActivity shopping = app.open(UserShoppingActivity.class, new Intent().putExtra("index", 0));
		ShoppingCarFragment cart = fragment(shopping, ShoppingCarFragment.class);
		waitFor(() -> cart.adapter.getDataCount() == 3);
		View root = cart.rootView;
		assertEquals(View.VISIBLE, cardView(cart, 0).findViewById(R.id.tv_product_status).getVisibility());

		// Select all: 2 x 89 + 29 + 3 x 39; the off-shelf line blocks checkout.
		root.findViewById(R.id.cb_select_all).performClick();
		assertEquals("￥324.0", text(root, R.id.tv_total_price));
		assertEquals("结算(3)", text(root, R.id.tv_add_cart));
		root.findViewById(R.id.tv_add_cart).performClick();
		assertEquals("商品列表中包含已下架商品,请重新选择", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Without it the rest goes to pay, with the same total there.
		cardView(cart, 0).performClick();
		assertEquals("￥207.0", text(root, R.id.tv_total_price));
		root.findViewById(R.id.tv_add_cart).performClick();
		PayActivity pay = app.follow(PayActivity.class);
		assertNotNull(ShopDriver.withText(pay.getWindow().getDecorView(), "2件商品共计"));
		assertEquals("￥207.0 (免运费)", text(pay.getWindow().getDecorView(), R.id.tv_total_price));

		// Nothing selected: nothing to pay.
		pay.finish();
		app.back();
		root.findViewById(R.id.cb_select_all).performClick();
		root.findViewById(R.id.cb_select_all).performClick();
		assertEquals("￥0", text(root, R.id.tv_total_price));
		root.findViewById(R.id.tv_add_cart).performClick();
		assertEquals("请选择一个商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressChecksComeInOrderAndOnlyAValidOneIsSent() {
		EditAddressActivity edit = app.open(EditAddressActivity.class, new Intent());
		String[][] cases = {
				{" ", "13800138000", "中关村大街一号", "请填写收件人姓名"},
				{"王小明", "", "中关村大街一号", "请填写收件人联系电话"},
				{"王小明", "12345", "中关村大街一号", "请输入正确的联系电话"},
				{"王小明", "13800138000", "中关村大街一号", "请选择所在地区"},
		};
		for (String[] c : cases) {
			fill(edit, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		edit.findViewById(R.id.tv_area_edit).performClick();
		View content = edit.findViewById(android.R.id.content);
		waitFor(() -> ShopDriver.withText(content, "完成") != null);
		ShopDriver.withText(content, "完成").performClick();
		assertEquals("北京市北京市东城区", text(edit.getWindow().getDecorView(), R.id.tv_area_edit));
		fill(edit, "王小明", "010-62345678", "");
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		fill(edit, "王小明", "010-62345678", " 一号楼  ");
		assertEquals("详细地址不得少于5个字", ShadowToast.getTextOfLatestToast());
		assertTrue(app.sent("/live/address/updateAddress.json").isEmpty());

		// A failed save can be tried again.
		app.backend.failNext("/live/address/updateAddress.json", 500);
		fill(edit, "王小明", "010-62345678", "中关村大街一号");
		waitFor(() -> "保存失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.findViewById(R.id.btn_action).isClickable());
		edit.findViewById(R.id.btn_action).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Address saved = (Address) shadowOf(edit).getResultIntent().getSerializableExtra("extra_address");
		assertEquals("010-62345678", saved.tel);
		assertTrue(saved.isDefault);
	}

	@Test
	public void orderChangesKeepTheCountsAndRefusalsChangeNothing() {
		String address = app.seedAddress();
		String first = app.seedOrder(address, "t106;白色;45厘米;1;");
		String second = app.seedOrder(address, "t107;灰色;标准版;1;");
		String sent = app.seedOrder(address, "t111;黄色;六辆装;1;");
		app.markOrder(sent, "express");
		new ProductMsgFetcher(null).fetchProductMsg();
		waitFor(() -> PrefUtils.getInt("flag_wait_pay_num", 0) == 2);
		assertEquals(1, PrefUtils.getInt("flag_wait_receive_num", 0));
		UserShoppingActivity shopping = app.open(UserShoppingActivity.class, new Intent().putExtra("index", 0));
		shopping.findViewById(R.id.ll_shopping_order).performClick();
		View tab = fragment(shopping, ShoppingOrderFragment.class).getView();
		WqRecyclerView list = (WqRecyclerView) tab.findViewById(R.id.rrv_list);
		HomeRecAdapter orders = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		waitFor(() -> orders.getDataCount() == 3);
		assertEquals("2", text(tab, R.id.tv_order_wait_pay_count));

		// The first unpaid order was cancelled elsewhere: the server refuses, nothing changes here.
		app.markOrder(first, "cancel");
		View refused = cardView(list, 2);
		refused.findViewById(R.id.tv_first_btn).performClick();
		waitFor(() -> "订单已不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("等待付款", text(refused, R.id.tv_order_status));
		assertEquals(2, PrefUtils.getInt("flag_wait_pay_num", 0));

		// The other one is cancelled, the parcel is received: each count goes down by one.
		View cancelled = cardView(list, 1);
		cancelled.findViewById(R.id.tv_first_btn).performClick();
		waitFor(() -> "已取消".equals(text(cancelled, R.id.tv_order_status)));
		assertEquals(1, PrefUtils.getInt("flag_wait_pay_num", 0));
		assertEquals("1", text(tab, R.id.tv_order_wait_pay_count));
		View received = cardView(list, 0);
		received.findViewById(R.id.tv_second_btn).performClick();
		waitFor(() -> "已完成".equals(text(received, R.id.tv_order_status)));
		assertEquals(0, PrefUtils.getInt("flag_wait_receive_num", 0));
		assertEquals(View.GONE, tab.findViewById(R.id.tv_wait_receive_count).getVisibility());
		assertEquals("cancel", app.markOrder(second, null).get("orderStatus").getAsString());
	}

	@Test
	public void unpaidFailedAndExpiredPayAnswers() throws Exception {
		String address = app.seedAddress();
		String orderId = app.seedOrder(address, "t120;粉色;37键;1;");
		Order order = JsonUtils.fromJson(app.markOrder(orderId, null).toString(), Order.class);
		PayActivity pay = app.open(PayActivity.class, new Intent().putExtra("extra_order", order));
		ImageView qr = (ImageView) pay.findViewById(R.id.img_pay_qr_code);
		waitFor(() -> app.sent("/live/toyBuy/orderPaymentStatus.json").size() == 1);

		// A failed status answer: asked again all the same.
		app.backend.failNext("/live/toyBuy/orderPaymentStatus.json", 500);
		waitFor(() -> app.sent("/live/toyBuy/orderPaymentStatus.json").size() == 3);

		// No pay info for Alipay: the QR code shows it failed.
		app.backend.failNext("/live/toyBuy/pay.json", 500);
		pay.findViewById(R.id.tv_ali_pay).performClick();
		waitFor(() -> app.sent("/live/toyBuy/pay.json").size() == 2);
		idle();
		assertEquals(R.drawable.ic_qrcode_fail, shadowOf(qr.getDrawable()).getCreatedFromResId());

		// WeChat in-app needs WeChat on the phone.
		pay.findViewById(R.id.tv_wx_pay).performClick();
		pay.findViewById(R.id.tv_pay_order).performClick();
		assertEquals("请安装微信!", ShadowToast.getTextOfLatestToast());

		// Still unpaid after the last allowed poll: the code has expired and polling stops.
		PayWayView panel = ShopDriver.all(pay.getWindow().getDecorView(), PayWayView.class).get(0);
		Field polls = PayWayView.class.getDeclaredField("retryCount");
		polls.setAccessible(true);
		polls.setInt(panel, 3600);
		TextView expired = (TextView) pay.findViewById(R.id.tv_qrcode_timeout_tip);
		waitFor(() -> expired.getText().toString().startsWith("二维码已经失效"));
		int asked = app.sent("/live/toyBuy/orderPaymentStatus.json").size();
		ShopDriver.sleepClock(10000);
		assertEquals(asked, app.sent("/live/toyBuy/orderPaymentStatus.json").size());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void aPayTypeChosenWhileTheOrderIsMadeGetsThatOrdersCode() {
		app.seedAddress();
		ArrayList<Product> products = new ArrayList<>();
		products.add(JsonUtils.fromJson("{\"pid\":\"t117\",\"color\":\"彩色\",\"model\":\"一套\",\"cnt\":1,\"price\":3500}", Product.class));
		PayActivity pay = app.open(PayActivity.class, new Intent().putExtra("product_list", products)
				.putExtra("from_shop_cart", false));
		waitFor(() -> "王小明  13800138000".equals(text(pay.getWindow().getDecorView(), R.id.tv_name_and_phone)));

		// Alipay is tapped before the order for WeChat's code is answered.
		pay.findViewById(R.id.btn_action).performClick();
		pay.findViewById(R.id.tv_ali_pay).performClick();
		ImageView qr = (ImageView) pay.findViewById(R.id.img_pay_qr_code);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		assertEquals(1, app.sent("/live/toyBuy/placeOrderToy.json").size());
		assertEquals("alipay", app.sent("/live/toyBuy/pay.json").get(0).param("type"));
	}

	@Test
	public void anotherAddressForAnOrderAsksPayInfoAgain() {
		String home = app.seedAddress();
		String office = app.call("live/address/updateAddress.json", "recipient", "李老师", "tel", "13900139000",
				"province", "上海市上海市徐汇区", "address", "漕溪北路二号", "isDefault", "false")
				.getAsJsonObject("address").get("id").getAsString();
		Product toy = JsonUtils.fromJson("{\"pid\":\"t117\",\"color\":\"彩色\",\"model\":\"一套\",\"cnt\":1,\"price\":3500}", Product.class);
		ArrayList<Product> products = new ArrayList<>();
		products.add(toy);
		PayActivity pay = app.open(PayActivity.class, new Intent().putExtra("product_list", products)
				.putExtra("from_shop_cart", false));
		waitFor(() -> "王小明  13800138000".equals(text(pay.getWindow().getDecorView(), R.id.tv_name_and_phone)));
		pay.findViewById(R.id.btn_action).performClick();
		waitFor(() -> !app.sent("/live/toyBuy/placeOrderToy.json").isEmpty());
		assertEquals(home, app.sent("/live/toyBuy/placeOrderToy.json").get(0).param("addressId"));
		pay.onBackPressed();

		// The address view leads to the list, which hands the chosen one back.
		pay.findViewById(R.id.v_address).performClick();
		AddressListActivity list = app.follow(AddressListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lsv_address);
		waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		idle();
		int at = rows.getHeaderViewsCount() + (office.equals(((Address) rows.getItemAtPosition(rows.getHeaderViewsCount())).id) ? 0 : 1);
		rows.performItemClick(rows.getChildAt(at), at, 0);
		assertTrue(list.isFinishing());
		app.back();
		assertEquals("李老师  13900139000", text(pay.getWindow().getDecorView(), R.id.tv_name_and_phone));
		waitFor(() -> !app.sent("/live/toyBuy/pay.json").isEmpty());
		assertEquals(office, app.sent("/live/toyBuy/pay.json").get(0).param("addressId"));
		assertEquals("李老师", app.markOrder(app.sent("/live/toyBuy/pay.json").get(0).param("oid"), null)
				.getAsJsonObject("address").get("recipient").getAsString());
	}

	/** The shop takes pid off the shelf. */
	private void offShelf(String pid) {
		for (JsonElement e : app.backend.catalog().array("shopProducts")) {
			JsonObject p = e.getAsJsonObject();
			if (pid.equals(p.get("pid").getAsString())) {
				p.addProperty("productStatus", 0);
			}
		}
	}

	private static void fill(EditAddressActivity edit, String name, String phone, String detail) {
		((EditText) edit.findViewById(R.id.et_recipient)).setText(name);
		((EditText) edit.findViewById(R.id.et_phone)).setText(phone);
		((EditText) edit.findViewById(R.id.et_address_detail)).setText(detail);
		edit.findViewById(R.id.btn_action).performClick();
		idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
