package com.zenmeria.starbeacon.network.databundle;

public final class R { private R() {}
public static final class raw { private raw() {}
public static final int starbeacon_configuration = 0x7f0f0001; }
public static final class string { private string() {}
public static final int app_name = 0x7f100047; }}
