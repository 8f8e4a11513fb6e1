/*
 * Declares public static final int fields that give each named dimension entry a fixed numeric
 * identifier, with no methods and no mutable state. Other code reads these fields and passes the
 * numbers on wherever an identifier is expected. Each field is a constant variable initialised
 * from a literal, so the Java compiler copies its number into every class that reads it. A changed
 * value therefore takes effect in those callers only after they are recompiled.
 */
package app.resources;

/**
 * Final, so no subclass can be declared. No constructor is written, so the implicit public
 * no-argument constructor remains. Instances hold no fields of their own, because every member is
 * static and is reached through the class name.
 */
public final class DimensionIds {
    /**
     * From here the values rise by one per field up to 2131165930, in the same order as the names
     * sort alphabetically, so no two fields in this run share a number. An identifier can be
     * matched back to its name by its offset from 2131165850; for example, 2131165852 is offset 2
     * and so is the third entry, abc_action_bar_default_height_material.
     */
    public static final int abc_action_bar_content_inset_material = 2131165850;
    public static final int abc_action_bar_content_inset_with_nav = 2131165851;
    public static final int abc_action_bar_default_height_material = 2131165852;
    public static final int abc_action_bar_default_padding_end_material = 2131165853;
    public static final int abc_action_bar_default_padding_start_material = 2131165854;
    public static final int abc_action_bar_elevation_material = 2131165855;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165856;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165857;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165858;
    public static final int abc_action_bar_stacked_max_height = 2131165859;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165860;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165861;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165862;
    public static final int abc_action_button_min_height_material = 2131165863;
    public static final int abc_action_button_min_width_material = 2131165864;
    public static final int abc_action_button_min_width_overflow_material = 2131165865;
    public static final int abc_alert_dialog_button_bar_height = 2131165866;
    public static final int abc_alert_dialog_button_dimen = 2131165867;
    public static final int abc_button_inset_horizontal_material = 2131165868;
    public static final int abc_button_inset_vertical_material = 2131165869;
    public static final int abc_button_padding_horizontal_material = 2131165870;
    public static final int abc_button_padding_vertical_material = 2131165871;
    public static final int abc_cascading_menus_min_smallest_width = 2131165872;
    public static final int abc_config_prefDialogWidth = 2131165873;
    public static final int abc_control_corner_material = 2131165874;
    public static final int abc_control_inset_material = 2131165875;
    public static final int abc_control_padding_material = 2131165876;
    public static final int abc_dialog_corner_radius_material = 2131165877;
    public static final int abc_dialog_fixed_height_major = 2131165878;
    public static final int abc_dialog_fixed_height_minor = 2131165879;
    public static final int abc_dialog_fixed_width_major = 2131165880;
    public static final int abc_dialog_fixed_width_minor = 2131165881;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165882;
    public static final int abc_dialog_list_padding_top_no_title = 2131165883;
    public static final int abc_dialog_min_width_major = 2131165884;
    public static final int abc_dialog_min_width_minor = 2131165885;
    public static final int abc_dialog_padding_material = 2131165886;
    public static final int abc_dialog_padding_top_material = 2131165887;
    public static final int abc_dialog_title_divider_material = 2131165888;
    /**
     * The dark and light variants sit on consecutive numbers, 2131165889 and 2131165890. They are
     * two distinct identifiers and can never be mistaken for each other by value.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165889;
    public static final int abc_disabled_alpha_material_light = 2131165890;
    public static final int abc_dropdownitem_icon_width = 2131165891;
    public static final int abc_dropdownitem_text_padding_left = 2131165892;
    public static final int abc_dropdownitem_text_padding_right = 2131165893;
    public static final int abc_edit_text_inset_bottom_material = 2131165894;
    public static final int abc_edit_text_inset_horizontal_material = 2131165895;
    public static final int abc_edit_text_inset_top_material = 2131165896;
    public static final int abc_floating_window_z = 2131165897;
    public static final int abc_list_item_height_large_material = 2131165898;
    public static final int abc_list_item_height_material = 2131165899;
    public static final int abc_list_item_height_small_material = 2131165900;
    public static final int abc_list_item_padding_horizontal_material = 2131165901;
    public static final int abc_panel_menu_list_width = 2131165902;
    public static final int abc_progress_bar_height_material = 2131165903;
    public static final int abc_search_view_preferred_height = 2131165904;
    public static final int abc_search_view_preferred_width = 2131165905;
    public static final int abc_seekbar_track_background_height_material = 2131165906;
    public static final int abc_seekbar_track_progress_height_material = 2131165907;
    public static final int abc_select_dialog_padding_start_material = 2131165908;
    public static final int abc_star_big = 2131165909;
    public static final int abc_star_medium = 2131165910;
    public static final int abc_star_small = 2131165911;
    public static final int abc_switch_padding = 2131165912;
    public static final int abc_text_size_body_1_material = 2131165913;
    public static final int abc_text_size_body_2_material = 2131165914;
    public static final int abc_text_size_button_material = 2131165915;
    public static final int abc_text_size_caption_material = 2131165916;
    public static final int abc_text_size_display_1_material = 2131165917;
    public static final int abc_text_size_display_2_material = 2131165918;
    public static final int abc_text_size_display_3_material = 2131165919;
    public static final int abc_text_size_display_4_material = 2131165920;
    public static final int abc_text_size_headline_material = 2131165921;
    public static final int abc_text_size_large_material = 2131165922;
    public static final int abc_text_size_medium_material = 2131165923;
    public static final int abc_text_size_menu_header_material = 2131165924;
    public static final int abc_text_size_menu_material = 2131165925;
    public static final int abc_text_size_small_material = 2131165926;
    public static final int abc_text_size_subhead_material = 2131165927;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165928;
    public static final int abc_text_size_title_material = 2131165929;
    public static final int abc_text_size_title_material_toolbar = 2131165930;
    /**
     * Numbering jumps here from 2131165930 to 2131165946, and no field in this class uses the
     * fifteen values in between. Working out a name from its offset to the first field therefore
     * holds only within each contiguous run, not across the whole class.
     */
    public static final int compat_button_inset_horizontal_material = 2131165946;
    public static final int compat_button_inset_vertical_material = 2131165947;
    public static final int compat_button_padding_horizontal_material = 2131165948;
    public static final int compat_button_padding_vertical_material = 2131165949;
    public static final int compat_control_corner_material = 2131165950;
    public static final int compat_notification_large_icon_max_height = 2131165951;
    public static final int compat_notification_large_icon_max_width = 2131165952;
    /**
     * These unprefixed fields are separate from abc_disabled_alpha_material_dark and
     * abc_disabled_alpha_material_light above. Their values differ as well, 2131166011 against
     * 2131165889, so using one name in place of the other changes the number that is passed, even
     * though the names look alike. The run also starts after a jump from 2131165952.
     */
    public static final int disabled_alpha_material_dark = 2131166011;
    public static final int disabled_alpha_material_light = 2131166012;
    /**
     * Another jump, from 2131166012 to 2131166051, opens this run of seven alpha entries, which
     * then climbs by one to 2131166057.
     */
    public static final int highlight_alpha_material_colored = 2131166051;
    public static final int highlight_alpha_material_dark = 2131166052;
    public static final int highlight_alpha_material_light = 2131166053;
    public static final int hint_alpha_material_dark = 2131166054;
    public static final int hint_alpha_material_light = 2131166055;
    public static final int hint_pressed_alpha_material_dark = 2131166056;
    public static final int hint_pressed_alpha_material_light = 2131166057;
    /**
     * The largest jump in this class, from 2131166057 to 2131166293, comes just before the
     * notification block. The fifteen fields that follow are contiguous and run up to 2131166307.
     */
    public static final int notification_action_icon_size = 2131166293;
    public static final int notification_action_text_size = 2131166294;
    public static final int notification_big_circle_margin = 2131166295;
    public static final int notification_content_margin_start = 2131166296;
    public static final int notification_large_icon_height = 2131166297;
    public static final int notification_large_icon_width = 2131166298;
    public static final int notification_main_column_padding_top = 2131166299;
    public static final int notification_media_narrow_margin = 2131166300;
    public static final int notification_right_icon_size = 2131166301;
    public static final int notification_right_side_padding_top = 2131166302;
    public static final int notification_small_icon_background_padding = 2131166303;
    public static final int notification_small_icon_size_as_large = 2131166304;
    public static final int notification_subtext_size = 2131166305;
    public static final int notification_top_pad = 2131166306;
    public static final int notification_top_pad_large_text = 2131166307;
    /**
     * The last run covers 2131166336 to 2131166343, the highest value here. Every number in this
     * class lies between 2131165850 and 2131166343, which is below the lowest value in
     * DrawableIds, 2131230727. Identifiers from the two classes therefore never coincide, even
     * though both are plain int and the compiler cannot tell them apart.
     */
    public static final int tooltip_corner_radius = 2131166336;
    public static final int tooltip_horizontal_padding = 2131166337;
    public static final int tooltip_margin = 2131166338;
    public static final int tooltip_precise_anchor_extra_offset = 2131166339;
    public static final int tooltip_precise_anchor_threshold = 2131166340;
    public static final int tooltip_vertical_padding = 2131166341;
    public static final int tooltip_y_offset_non_touch = 2131166342;
    public static final int tooltip_y_offset_touch = 2131166343;
}
