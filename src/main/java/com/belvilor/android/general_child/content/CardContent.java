/*
 * Card feed response parsed with Gson: a list of Card objects, each able to hold one of several
 * payloads (video, topics, playlist, banners, order, product, travel photo or nested cards), plus
 * the positions last_pos and start_pos, topics and a qudan playlist.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.ad.model.CardBanner;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseContent;

public class CardContent extends BaseContent {
	/**
	 * Card kind tags; several are short codes such as "q", "v" and "op", so trace their use by
	 * searching for the string values, not just the names.
	 */
	public static final String CARD_TYPE_TOPIC = "topic";
	public static final String CARD_TYPE_ORDER = "order";
	public static final String CARD_TYPE_QUDAN = "q";
	public static final String CARD_TYPE_VIDEO = "v";
	public static final String CARD_TYPE_KEPT = "kept";
	public static final String CARD_TYPE_MIX = "card_mix";
	public static final String CARD_TYPE_BANNER = "op";
	public static final String CARD_TYPE_BODAN = "bodan"; //波单
	public static final String CARD_TYPE_SPINE = "spine";
	public static final String CARD_TYPE_PRODUCT = "product";
	public static final String CARD_TYPE_IM = "im_voice";
	public static final String CARD_TYPE_MSG_CONVERSATION = "msg_conversation";
	public static final String CARD_TYPE_MSG_RECORD = "msg_record";
	public static final String CARD_TYPE_TRAVEL = "xw_card";
	public static final String CARD_TYPE_BAI_DU_NATIVE_AD = "bdad";
	@Expose
	public int last_pos;
	@Expose
	public boolean success;
	@Expose
	public List<Topic> topics;
	@Expose
	public PlayList qudan;
	@Expose
	public List<Card> cards;
	@Expose
	public int start_pos;

	/**
	 * One feed entry; fields missing from the parsed data stay null, or 0 for ints.
	 */
	public static class Card {
		@Expose
		public String vdt;
		@Expose
		public String ct;
		@Expose
		public String title;
		@Expose
		public String date;
		@Expose
		public ScanVideo video;
		@Expose
		public List<Topic> topics;
		/**
		 * The JSON key qudan fills playlist.
		 */
		@Expose
		@SerializedName("qudan")
		public PlayList playlist;
		@Expose
		public Topic topic;
		@Expose
		public List<CardBanner> opContents;
		/**
		 * Cards can nest, so code that walks cards may need to recurse.
		 */
		@Expose
		public List<Card> cards;
		@Expose
		public int ad_type;
		@Expose
		public int start;
		@Expose
		public Order order;
		@Expose
		public Product product;
		public ImMsgInfo imMsgInfo;
		public ImConversation conversation;
		public KeepVideo keepvideo;
		public String filterCid;
		/**
		 * The JSON key xiaoWaCard fills travelPhoto.
		 */
		@Expose
		@SerializedName("xiaoWaCard")
		public TravelPhoto travelPhoto;
		@Expose
		public ArrayList<ScanVideo> videos;
	}

}
