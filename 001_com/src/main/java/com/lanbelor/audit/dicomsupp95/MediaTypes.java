/*
 * Gathers public constant coded values naming media types. Each is in the DCM code system, with a
 * null third constructor argument and a display text, for messages that must say which media was
 * involved.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.transition.CodedValueType;

/**
 * Every constant is a single shared instance. CodedValueType has setters, so changing one changes
 * it for every holder.
 */
public class MediaTypes {
	public static final CodedValueType USB = new CodedValueType("110030",
			"DCM", null, "USB Disk Emulation");
	public static final CodedValueType EMAIL = new CodedValueType("110031",
			"DCM", null, "Email");
	public static final CodedValueType CD = new CodedValueType("110032", "DCM",
			null, "CD");
	public static final CodedValueType DVD = new CodedValueType("110033", "DCM",
			null, "DVD");
	public static final CodedValueType COMPACT_FLASH = new CodedValueType(
			"110034", "DCM", null, "Compact Flash");
	public static final CodedValueType MULTI_MEDIA_CARD = new CodedValueType(
			"110035", "DCM", null, "Multi-Media Card");
	public static final CodedValueType SECURE_DIGITAL_CARD = new CodedValueType(
			"110036", "DCM", null, "Secure Digital Card");
	public static final CodedValueType URI = new CodedValueType("110037",
			"DCM", null, "URI");
	/**
	 * FILM's code 110010 lies apart from the contiguous 110030–110038 run of the others, so codes
	 * cannot be computed by offset.
	 */
	public static final CodedValueType FILM = new CodedValueType("110010",
			"DCM", null, "Film");
	public static final CodedValueType PAPER = new CodedValueType("110038",
			"DCM", null, "Paper Document");
}
