/*
 * Gson response holding a success flag and a list of cards; each Card's ct chooses whether its
 * question or its xiaoWaCard payload is used. Card routes audio caching, cache checks and audio
 * length to that payload, and compares cards by type and identity.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

import java.util.List;

import unnamed.BaseContent;
import unnamed.QuestionCardCache;

public class QuestionCardContent extends BaseContent {

	public static final String TYPE_QUESTION = "question";
	public static final String TYPE_TRAVEL = "xw_card";
	@Expose
	public boolean success;
	@Expose
	public List<Card> cards;

	public static class Card {
		@Expose
		public String ct;
		@Expose
		public XiaowaQuestion question;
		@Expose
		public TravelPhoto xiaoWaCard;

		/**
		 * ct must be non-null, because a String switch on null throws NullPointerException; an
		 * unknown ct or a missing payload yields false.
		 */
		public boolean isAudioCached() {
			boolean result = false;
			switch (ct) {
			case TYPE_QUESTION:
				if (question != null) {
					result = question.isAudioAllCached();
				}
				break;

			case TYPE_TRAVEL:
				if (xiaoWaCard != null) {
					result = xiaoWaCard.isAudioCache();
				}
				break;

			default:
				break;
			}
			return result;
		}

		/**
		 * Equal ct is required first; question cards then match on qid and travel cards on
		 * isSamePhoto, and a payload missing on either side leaves the result false.
		 */
		public boolean isSameCard(Card card) {
			boolean result = false;
			if (this.ct.equals(card.ct)) {
				if (this.question != null && card.question != null) {
					result = this.question.qid.equals(card.question.qid);
				} else if (this.xiaoWaCard != null && card.xiaoWaCard != null) {
					result = this.xiaoWaCard.isSamePhoto(card.xiaoWaCard);
				}
			}
			return result;
		}

		public void cacheAudio(QuestionCardCache.AudioDownloadCallback callBack) {
			switch (ct) {
			case TYPE_QUESTION:
				if (question != null) {
					question.cacheAudio(callBack);
				}
				break;
			case TYPE_TRAVEL:
				if (xiaoWaCard != null) {
					xiaoWaCard.cacheAudio(callBack);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 7 is the fallback when ct is unknown or the question or its titleAudio is missing.
		 */
		public int getAudioTime() {
			int result = 7;
			switch (ct) {
			case TYPE_QUESTION:
				if (question != null && question.titleAudio != null) {
					result = question.titleAudio.time;
				}
				break;
			case TYPE_TRAVEL:
				if (xiaoWaCard != null) {
					result = xiaoWaCard.time;
				}
				break;
			default:
				break;
			}
			return result;
		}
	}
}
