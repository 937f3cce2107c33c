/*
 * Holds one record as 41 public String fields with no behaviour of its own. Values are stored
 * exactly as passed, with no parsing, checking or defaults, so numeric-looking fields such as the
 * fees and the order length stay text, and any field may be null. An instance is either built
 * empty and filled field by field, or filled at once through the positional constructor, whose
 * parameter order matches the field declaration order.
 */
package com.norrino.rider;

public class MainActivityInfoClass {
    /**
     * Fields are public and mutable, so any holder of a reference can change them after
     * construction; with no equals or hashCode, two records holding the same values compare by
     * identity.
     */
    public String str2_uid, str2_wdate, str2_wtime;
    public String str2_order_section, str2_order_section_kr, str2_agency_id;
    public String str2_store_id, str2_store_nm, str2_start_custom, str2_method_type,
            str2_method_type_kr, str2_arrive_custom, str2_order_length, str2_em_tel,
            str2_start_custom_position, str2_arrive_custom_position, str2_product_fee;
    public String str2_arrive_custom_addr, str2_arrive_custom_detail_info, str2_start_custom_addr,
            str2_start_custom_detail_info, str2_rider_id, str2_comtel, str2_order_state,
            str2_order_state_kr, str2_order_product, str2_delivery_fee;
    /**
     * Several values come in pairs, one name plain and one with the _kr suffix, such as
     * str2_order_state and str2_order_state_kr; each member of a pair is set independently, so
     * nothing here keeps the two consistent.
     */
    public String str2_order_buy_type, str2_order_buy_type_kr, str2_ingtime, str2_group_order,
            str2_group_order_kr, str2_store_card, str2_order_speed, str2_store_memo, str2_operating_time,
            str2_order_buy_type_real, str2_order_buy_type_real_kr, str2_comnumber, str2_delivery_memo,
            str2_pointCardY;


    /**
     * Leaves every field null, so callers using this form must assign each field they later read.
     */
    public MainActivityInfoClass() {

    }
    /**
     * Takes all 41 values by position; because every parameter is a String, passing two arguments
     * in swapped order still compiles and silently stores each value in the wrong field, so a call
     * must follow this exact order, from str2_uid first to str2_pointCardY last.
     */
    public MainActivityInfoClass(String str2_uid, String str2_wdate, String str2_wtime, String str2_order_section,
                                 String str2_order_section_kr, String str2_agency_id, String str2_store_id, String str2_store_nm,
                                 String str2_start_custom, String str2_method_type, String str2_method_type_kr, String str2_arrive_custom,
                                 String str2_order_length, String str2_em_tel, String str2_start_custom_position,
                                 String str2_arrive_custom_position, String str2_product_fee, String str2_arrive_custom_addr,
                                 String str2_arrive_custom_detail_info, String str2_start_custom_addr, String str2_start_custom_detail_info,
                                 String str2_rider_id, String str2_comtel, String str2_order_state, String str2_order_state_kr,
                                 String str2_order_product, String str2_delivery_fee, String str2_order_buy_type,
                                 String str2_order_buy_type_kr, String str2_ingtime, String str2_group_order,
                                 String str2_group_order_kr, String str2_store_card, String str2_order_speed, String str2_store_memo, String str2_operating_time, String str2_order_buy_type_real, String str2_order_buy_type_real_kr, String str2_comnumber, String str2_delivery_memo, String str2_pointCardY)
    {
        this.str2_uid = str2_uid;
        this.str2_wdate = str2_wdate;
        this.str2_wtime = str2_wtime;
        this.str2_order_section = str2_order_section;
        this.str2_order_section_kr = str2_order_section_kr;
        this.str2_agency_id = str2_agency_id;
        this.str2_store_id = str2_store_id;
        this.str2_store_nm = str2_store_nm;
        this.str2_start_custom = str2_start_custom;
        this.str2_method_type = str2_method_type;
        this.str2_method_type_kr = str2_method_type_kr;
        this.str2_arrive_custom = str2_arrive_custom;
        this.str2_order_length = str2_order_length;
        this.str2_em_tel = str2_em_tel;
        this.str2_start_custom_position = str2_start_custom_position;
        this.str2_arrive_custom_position = str2_arrive_custom_position;
        this.str2_product_fee = str2_product_fee;
        this.str2_arrive_custom_addr = str2_arrive_custom_addr;
        this.str2_arrive_custom_detail_info = str2_arrive_custom_detail_info;
        this.str2_start_custom_addr = str2_start_custom_addr;
        this.str2_start_custom_detail_info = str2_start_custom_detail_info;
        this.str2_rider_id = str2_rider_id;
        this.str2_comtel = str2_comtel;
        this.str2_order_state = str2_order_state;
        this.str2_order_state_kr = str2_order_state_kr;
        this.str2_order_product = str2_order_product;
        this.str2_delivery_fee = str2_delivery_fee;
        this.str2_order_buy_type = str2_order_buy_type;
        this.str2_order_buy_type_kr = str2_order_buy_type_kr;
        this.str2_ingtime = str2_ingtime;
        this.str2_group_order = str2_group_order;
        this.str2_group_order_kr = str2_group_order_kr;
        this.str2_store_card = str2_store_card;
        this.str2_order_speed = str2_order_speed;
        this.str2_store_memo = str2_store_memo;
        this.str2_operating_time = str2_operating_time;
        this.str2_order_buy_type_real = str2_order_buy_type_real;
        this.str2_order_buy_type_real_kr = str2_order_buy_type_real_kr;
        this.str2_comnumber = str2_comnumber;
        this.str2_delivery_memo = str2_delivery_memo;
        // Each field keeps the reference it was given, and since Strings are immutable, later
        // reassignment of the caller's variables does not reach this object.
        this.str2_pointCardY = str2_pointCardY;

    }
}
