/*
 * Lets the user grade one product: a star bar and a comment box write straight into
 * card.product.productGrade, so the grade object carried by the card holds the input for whoever
 * reads it later. setCardContent binds the picture, stars, score text and comment only when a
 * grade object exists. A rating change made by the user is cut to a whole star count between 1 and
 * the bar's number of stars, then the score text is redrawn.
 */
package com.belvilor.android.general_child.market.card;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.widget.SimpleRatingBar;

import unnamed.AppBootstrap;
import unnamed.AvatarLoader;
import unnamed.StringUtils;

/**
 * 商品评分卡片
 */
public class CardProductGradeView extends AbstractCard<CardContent.Card> implements TextWatcher, SimpleRatingBar.OnRatingBarChangeListener {

	private ImageView productPic;

	private TextView gradeText;

	private TextView gradeStrText;

	private EditText commentEdit;

	private SimpleRatingBar ratingBar;

	public CardProductGradeView(Context context, String refer) {
		super(context, refer);
		initViews();
	}

	/**
	 * This constructor passes no refer to the base class, unlike the other one.
	 */
	public CardProductGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * 初始化页面资源
	 */
	private void initViews() {
		LayoutInflater.from(activity).inflate(R.layout.list_item_card_product_grade, this);

		productPic = (ImageView) findViewById(R.id.iv_product_pic);

		ratingBar = (SimpleRatingBar) findViewById(R.id.rb_grade_star);
		gradeText = (TextView) findViewById(R.id.tv_grade);
		gradeStrText = (TextView) findViewById(R.id.tv_grade_str);
		commentEdit = (EditText) findViewById(R.id.et_comment);

		// Border width and corner radius are given in dp and converted to pixels.
		ratingBar.setStarBorderWidth(AppBootstrap.dpToPx(activity, 1.5f));
		ratingBar.setStarCornerRadius(AppBootstrap.dpToPx(activity, 2.0f));
		ratingBar.setOnRatingBarChangeListener(this);
		commentEdit.addTextChangedListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position) {
		// Cards with no grade object are ignored, and the previous card stays bound.
		if (card != null && card.product != null
				&& card.product.productGrade != null) {
			// The card is stored before binding because bindComment's setText fires
			// afterTextChanged, which writes into the stored card. If the old card were still
			// stored, its comment would be overwritten with the new card's text.
			this.card = card;
			this.position = position;
			bindProduct();
		}
	}

	@Override
	public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating,
			boolean fromUser) {

		// Only changes made by the user are handled, and only while a grade object is bound.
		if (fromUser && card != null && card.product != null && card.product.productGrade != null) {
			// The cast truncates: 3.5 becomes 3, 0.4 becomes 0 and is raised to 1, and a value
			// above the star count is lowered to it.
			int result = (int) rating;
			if (result < 1) {
				result = 1;
			} else if (result > simpleRatingBar.getNumberOfStars()) {
				result = simpleRatingBar.getNumberOfStars();
			}

			// When truncation or clamping changed the value, the bar is set back to the whole
			// number so it matches the stored star.
			if (result != rating) {
				simpleRatingBar.setRating(result);
			}
			card.product.productGrade.star = result;
			bindGrade();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && card != null && card.product != null && card.product.productGrade != null) {
			// Each edit, including the one caused by bindComment, replaces the stored comment
			// text.
			card.product.productGrade.content = s.toString();
		}
	}

	private void bindProduct() {
		AvatarLoader.load(card.product.pic, productPic, R.drawable.bg_card_video_default);
		bindGrade();
		bindComment();
	}

	private void bindGrade() {
		ratingBar.setRating(card.product.productGrade.star);
		// %d needs an integer star; e.g. 4 gives "4分".
		gradeText.setText(String.format("%d分", card.product.productGrade.star));
		gradeStrText.setText(getGradeText(card.product.productGrade.star));
	}

	private void bindComment() {
		commentEdit.setText(StringUtils.isNotEmpty(card.product.productGrade.content) ? card.product.productGrade.content : "");
	}

	private String getGradeText(int star) {
		String gradeStr;
		switch (star) {
		case 1:
			gradeStr = activity.getResources().getString(R.string.product_grade_1);
			break;
		case 2:
			gradeStr = activity.getResources().getString(R.string.product_grade_2);
			break;
		case 3:
			gradeStr = activity.getResources().getString(R.string.product_grade_3);
			break;
		case 4:
			gradeStr = activity.getResources().getString(R.string.product_grade_4);
			break;
		// Any star outside 1 to 4, including 0, 5 or negative values, falls to the fifth grade
		// text.
		default:
			gradeStr = activity.getResources().getString(R.string.product_grade_5);
			break;
		}

		return gradeStr;
	}

}
