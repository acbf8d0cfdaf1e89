package com.belvilor.android.general_child.market;

import static com.belvilor.android.general_child.market.ShopDriver.idle;
import static com.belvilor.android.general_child.market.ShopDriver.waitFor;
import static com.belvilor.android.general_child.market.ShopDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.ui.PayActivity;
import com.belvilor.android.general_child.web.bridge.BuyBridge;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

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
		UserMarketActivity shop = app.openShop();
		View tabs = shop.findViewById(R.id.v_category_list);
		assertNotNull(withText(tabs, "热门"));
		assertNotNull(withText(tabs, "宝宝\n喜欢"));
		assertNotNull(withText(tabs, "汽车\n模型"));

		// The hot list: best sellers first, 20 a page, the next page from last_pos.
		WqRecyclerView list = (WqRecyclerView) shop.findViewById(R.id.rrv_list);
		HomeRecAdapter cards = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		waitFor(() -> cards.getDataCount() == 20);
		Product best = cards.getItem(0).product;
		assertEquals("t124", best.pid);
		list.beginLoadMore();
		app.waitForRequest("/live/toy/getHotToys.json", 1);
		waitFor(() -> cards.getDataCount() == 24);
		assertEquals("20", app.sent("/live/toy/getHotToys.json").get(1).param("start"));

		// Cards show the price in yuan, the sold count, off-shelf and the flash-sale countdown.
		list.getRecyclerView().scrollToPosition(0);
		idle();
		View first = list.getRecyclerView().getLayoutManager().findViewByPosition(0);
		assertEquals("¥19.0", ((TextView) first.findViewById(R.id.tv_current_price)).getText().toString());
		assertEquals("已售5200", ((TextView) first.findViewById(R.id.tv_sell_num)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_product_status).getVisibility());
		assertEquals("t103", cards.getItem(4).product.pid);
		list.getRecyclerView().scrollToPosition(4);
		idle();
		View flash = list.getRecyclerView().getLayoutManager().findViewByPosition(4);
		assertEquals("后结束", ((TextView) flash.findViewById(R.id.tv_time_end)).getText().toString());
		list.getRecyclerView().scrollToPosition(0);
		idle();

		// A card opens the product page; the page adds to the cart (its bridge then has the badge
		// fetched again) and buys through the pay screen.
		View car = list.getRecyclerView().getLayoutManager().findViewByPosition(1);
		car.findViewById(R.id.rl_product_info).performClick();
		ProductDetailWebViewActivity page = app.follow(ProductDetailWebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.common_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(app.backend.baseUrl() + "static/child/shop/toy.html?pid=t112&sourceRefer=pmarket_list_hot"));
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
}
