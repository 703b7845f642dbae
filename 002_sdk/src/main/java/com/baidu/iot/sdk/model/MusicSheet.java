/*
 * Describes one music sheet by its id, name, description and tag.
 */
package com.baidu.iot.sdk.model;

public class MusicSheet {

    public String sheet_id;

    public String name;

    public String desc;

    public String tag;
}
