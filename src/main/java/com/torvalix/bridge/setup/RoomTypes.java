/*
 * Keeps a registry of room types as static ValueItems, each holding a key, a display name and on
 * and off drawable ids. initRooms must run before the lookups are useful. Until then the array is
 * empty and every item except other is null, so findRoom returns the English "Other" item for any
 * input. findRoom maps a case-insensitive key to its item, and getRooms returns the items in a
 * fixed order with other last.
 */
package com.torvalix.bridge.setup;

import android.content.Context;

import com.torvalix.hue.AppResources;
import com.torvalix.hue.scene.ValueItem;

/**
 * All state is static and shared across the process, and initRooms replaces all of it.
 */
public class RoomTypes {

    /**
     * Starts as an empty array, not null, so callers can iterate over it before initRooms.
     */
    private static ValueItem[] rooms = new ValueItem[0] ;

    /**
     * This and the following room fields stay null until initRooms assigns them.
     */
    private static ValueItem bathroom = null;
    private static ValueItem bedroom = null;
    private static ValueItem carport = null;
    private static ValueItem dining = null;
    private static ValueItem driveway = null;
    private static ValueItem garage = null;
    private static ValueItem garden = null;
    private static ValueItem gym = null;
    private static ValueItem hallway = null;
    private static ValueItem frontdoor = null;
    private static ValueItem kidsroom = null;
    private static ValueItem kitchen = null;
    private static ValueItem livingRoom = null;
    private static ValueItem nursery = null;
    private static ValueItem office = null;
    private static ValueItem recreation = null;
    private static ValueItem terrace = null;
    private static ValueItem toilet = null;
    /**
     * Created eagerly with a non-localized name, so findRoom has a non-null fallback before
     * initRooms.
     */
    private static ValueItem other = new ValueItem("Other", "Other",
            AppResources.DrawableIds.rooms_other,
            AppResources.DrawableIds.rooms_other_off);


    /**
     * Each call builds new items and a new array, including a localized other; objects that
     * callers already hold keep their old values.
     */
    public static void initRooms(Context ctx ) {
        RoomTypes.bathroom = new ValueItem("Bathroom", ctx.getString(AppResources.StringIds.bathroom),
                AppResources.DrawableIds.rooms_bathroom,
                AppResources.DrawableIds.rooms_bathroom_off);
        RoomTypes.bedroom = new ValueItem("Bedroom", ctx.getString(AppResources.StringIds.bedroom),
                AppResources.DrawableIds.rooms_bedroom,
                AppResources.DrawableIds.rooms_bedroom_off);
        RoomTypes.carport = new ValueItem("Carport", ctx.getString( AppResources.StringIds.carport ),
                AppResources.DrawableIds.rooms_carport,
                AppResources.DrawableIds.rooms_carport_off);
        RoomTypes.dining = new ValueItem("Dining", ctx.getString( AppResources.StringIds.dining ),
                AppResources.DrawableIds.rooms_dining,
                AppResources.DrawableIds.rooms_dining_off);
        RoomTypes.driveway = new ValueItem("Driveway", ctx.getString( AppResources.StringIds.driveway ),
                AppResources.DrawableIds.rooms_driveway,
                AppResources.DrawableIds.rooms_driveway_off);
        RoomTypes.garage = new ValueItem("Garage", ctx.getString( AppResources.StringIds.garage ),
                AppResources.DrawableIds.rooms_garage,
                AppResources.DrawableIds.rooms_garage_off);
        RoomTypes.garden = new ValueItem("Garden", ctx.getString( AppResources.StringIds.garden ),
                AppResources.DrawableIds.rooms_garden,
                AppResources.DrawableIds.rooms_garden_off);
        RoomTypes.gym = new ValueItem("Gym", ctx.getString( AppResources.StringIds.gym ),
                AppResources.DrawableIds.rooms_gym,
                AppResources.DrawableIds.rooms_gym_off);
        RoomTypes.hallway = new ValueItem("Hallway", ctx.getString( AppResources.StringIds.hallway ),
                AppResources.DrawableIds.rooms_hallway,
                AppResources.DrawableIds.rooms_hallway_off);
        RoomTypes.frontdoor = new ValueItem("Frontdoor", ctx.getString( AppResources.StringIds.frontdoor ),
                AppResources.DrawableIds.rooms_frontdoor,
                AppResources.DrawableIds.rooms_frontdoor_off);
        RoomTypes.kidsroom = new ValueItem("Kidsroom", ctx.getString( AppResources.StringIds.kidsroom ),
                AppResources.DrawableIds.rooms_kidsbedroom,
                AppResources.DrawableIds.rooms_kidsbedroom_off);
        RoomTypes.kitchen = new ValueItem("Kitchen", ctx.getString( AppResources.StringIds.kithcen ),
                AppResources.DrawableIds.rooms_kitchen,
                AppResources.DrawableIds.rooms_kitchen_off);

        // The key contains a space, and findRoom matches it as "living room".
        RoomTypes.livingRoom = new ValueItem("Living Room", ctx.getString( AppResources.StringIds.livingroom ),
                AppResources.DrawableIds.rooms_living,
                AppResources.DrawableIds.rooms_living_off);

        RoomTypes.nursery = new ValueItem("Nursery", ctx.getString( AppResources.StringIds.nursery ),
                AppResources.DrawableIds.rooms_nursery,
                AppResources.DrawableIds.rooms_nursery_off);
        RoomTypes.office = new ValueItem("Office", ctx.getString( AppResources.StringIds.office ),
                AppResources.DrawableIds.rooms_office,
                AppResources.DrawableIds.rooms_office_off);

        RoomTypes.recreation = new ValueItem("Recreation", ctx.getString( AppResources.StringIds.recreation ),
                AppResources.DrawableIds.rooms_recreation,
                AppResources.DrawableIds.rooms_recreation_off);

        RoomTypes.terrace = new ValueItem("Terrace", ctx.getString( AppResources.StringIds.terrace ),
                AppResources.DrawableIds.rooms_terrace,
                AppResources.DrawableIds.rooms_terrace_off);

        RoomTypes.toilet = new ValueItem("Toilet", ctx.getString( AppResources.StringIds.toilet ),
                AppResources.DrawableIds.rooms_toilet,
                AppResources.DrawableIds.rooms_toilet_off);

        RoomTypes.other = new ValueItem("Other", ctx.getString( AppResources.StringIds.other ),
                AppResources.DrawableIds.rooms_other,
                AppResources.DrawableIds.rooms_other_off);

        // This order is what getRooms returns: 19 items, with other last.
        rooms = new ValueItem[] {
                RoomTypes.bathroom,
                RoomTypes.bedroom,
                RoomTypes.carport,
                RoomTypes.dining,
                RoomTypes.driveway,
                RoomTypes.garage,
                RoomTypes.garden,
                RoomTypes.gym,
                RoomTypes.hallway,
                RoomTypes.frontdoor,
                RoomTypes.kidsroom,
                RoomTypes.kitchen,
                RoomTypes.livingRoom,
                RoomTypes.nursery,
                RoomTypes.office,
                RoomTypes.recreation,
                RoomTypes.terrace,
                RoomTypes.toilet,
                RoomTypes.other
        };
    }

    /**
     * value must be non-null, since toLowerCase is called on it. Worked examples: "Living Room"
     * becomes "living room" and gives livingRoom, while "Attic" takes the default branch and gives
     * other.
     */
    public static ValueItem findRoom( String value ) {
        ValueItem item= null;

        switch (value.toLowerCase()) {
            case "bathroom":
                item = RoomTypes.bathroom;
                break;
            case "bedroom":
                item = RoomTypes.bedroom;
                break;
            case "carport":
                item = RoomTypes.carport;
                break;
            case "dining":
                item = RoomTypes.dining;
                break;
            case "driveway":
                item = RoomTypes.driveway;
                break;
            case "garage":
                item = RoomTypes.garage;
                break;
            case "garden":
                item = RoomTypes.garden;
                break;
            case "gym":
                item = RoomTypes.gym;
                break;
            case "hallway":
                item = RoomTypes.hallway;
                break;
            case "frontdoor":
                item = RoomTypes.frontdoor;
                break;
            case "kidsroom":
                item = RoomTypes.kidsroom;
                break;
            case "kitchen":
                item = RoomTypes.kitchen;
                break;
            case "living room":
                item = RoomTypes.livingRoom;
                break;
            case "nursery":
                item = RoomTypes.nursery;
                break;
            case "office":
                item = RoomTypes.office;
                break;
            case "recreation":
                item = RoomTypes.recreation;
                break;
            case "terrace":
                item = RoomTypes.terrace;
                break;
            case "toilet":
                item = RoomTypes.toilet;
                break;
            default:
                item = other;
                break;

        }

        // rooms stay null until initRooms has run
        if( item == null )
            item = RoomTypes.other;

        // Never null: other is non-null from class load, and initRooms only ever sets it to a new
        // item.
        return item;
    }

    /**
     * Returns the stored array itself, not a copy, so any write to it changes the shared registry.
     */
    public static ValueItem[] getRooms() {
        return rooms;
    }

}
