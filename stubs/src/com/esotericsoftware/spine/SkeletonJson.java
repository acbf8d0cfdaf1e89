package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Spine runtime's SkeletonJson (com.esotericsoftware.spine.SkeletonJson): reads
 * the bones, slots, skins and animations of a Spine JSON export. An animation's duration is the
 * latest key time found in it. A file that can't be read gives skeleton data without bones or
 * animations, as no texture or mesh is used here.
 */
public class SkeletonJson {
	private float scale = 1;

	/** No attachment is drawn here, so the atlas is not looked into. */
	public SkeletonJson(TextureAtlas atlas) {
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public SkeletonData readSkeletonData(FileHandle file) {
		SkeletonData data = new SkeletonData();
		String text;
		try {
			text = file.readString();
		} catch (IOException e) {
			return data;
		}
		JsonObject root = JsonParser.parseString(text).getAsJsonObject();

		JsonObject skeleton = object(root, "skeleton");
		if (skeleton != null) {
			data.width = number(skeleton, "width", 0);
			data.height = number(skeleton, "height", 0);
		}

		List<String> boneNames = new ArrayList<>();
		for (JsonElement element : array(root, "bones")) {
			JsonObject bone = element.getAsJsonObject();
			String parent = string(bone, "parent");
			SkeletonData.BoneData boneData = new SkeletonData.BoneData(string(bone, "name"), parent == null ? -1 : boneNames.indexOf(parent));
			boneData.x = number(bone, "x", 0) * scale;
			boneData.y = number(bone, "y", 0) * scale;
			boneData.rotation = number(bone, "rotation", 0);
			boneData.scaleX = number(bone, "scaleX", 1);
			boneData.scaleY = number(bone, "scaleY", 1);
			boneData.inheritScale = bool(bone, "inheritScale", true);
			boneData.inheritRotation = bool(bone, "inheritRotation", true);
			boneNames.add(boneData.name);
			data.bones.add(boneData);
		}

		for (JsonElement element : array(root, "slots")) {
			JsonObject slot = element.getAsJsonObject();
			SkeletonData.SlotData slotData = new SkeletonData.SlotData(string(slot, "name"), boneNames.indexOf(string(slot, "bone")));
			String color = string(slot, "color");
			if (color != null && color.length() == 8) {
				slotData.color.r = Integer.parseInt(color.substring(0, 2), 16) / 255f;
				slotData.color.g = Integer.parseInt(color.substring(2, 4), 16) / 255f;
				slotData.color.b = Integer.parseInt(color.substring(4, 6), 16) / 255f;
				slotData.color.a = Integer.parseInt(color.substring(6, 8), 16) / 255f;
			}
			slotData.attachmentName = string(slot, "attachment");
			data.slots.add(slotData);
		}

		// Skins are an object keyed by name in older exports and an array of named skins in newer.
		JsonElement skins = root.get("skins");
		if (skins != null && skins.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : skins.getAsJsonObject().entrySet()) {
				addSkin(data, entry.getKey());
			}
		} else if (skins != null && skins.isJsonArray()) {
			for (JsonElement element : skins.getAsJsonArray()) {
				addSkin(data, string(element.getAsJsonObject(), "name"));
			}
		}

		JsonObject animations = object(root, "animations");
		if (animations != null) {
			for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
				List<Event> events = new ArrayList<>();
				JsonObject animation = entry.getValue().getAsJsonObject();
				for (JsonElement key : array(animation, "events")) {
					JsonObject event = key.getAsJsonObject();
					events.add(new Event(string(event, "name"), number(event, "time", 0)));
				}
				data.animations.add(new SkeletonData.Animation(entry.getKey(), latestTime(animation), events));
			}
		}
		return data;
	}

	private void addSkin(SkeletonData data, String name) {
		Skin skin = new Skin(name);
		data.skins.add(skin);
		if ("default".equals(name)) {
			data.defaultSkin = skin;
		}
	}

	private static float latestTime(JsonElement element) {
		float latest = 0;
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				if ("time".equals(entry.getKey()) && entry.getValue().isJsonPrimitive()) {
					latest = Math.max(latest, entry.getValue().getAsFloat());
				} else {
					latest = Math.max(latest, latestTime(entry.getValue()));
				}
			}
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				latest = Math.max(latest, latestTime(child));
			}
		}
		return latest;
	}

	private static JsonObject object(JsonObject parent, String name) {
		JsonElement value = parent.get(name);
		return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
	}

	private static JsonArray array(JsonObject parent, String name) {
		JsonElement value = parent.get(name);
		return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
	}

	private static String string(JsonObject parent, String name) {
		JsonElement value = parent.get(name);
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}

	private static float number(JsonObject parent, String name, float defaultValue) {
		JsonElement value = parent.get(name);
		return value != null && value.isJsonPrimitive() ? value.getAsFloat() : defaultValue;
	}

	private static boolean bool(JsonObject parent, String name, boolean defaultValue) {
		JsonElement value = parent.get(name);
		return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : defaultValue;
	}
}
