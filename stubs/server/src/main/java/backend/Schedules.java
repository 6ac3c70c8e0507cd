package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: requests to a channel's services, the user's scheduled service runs and
 * tickets (channels/{c}/services/{s}/{u}, apps/user/schedule*, tickets/create).
 */
final class Schedules {
    private static final Map<Long, Schedule> schedules = new LinkedHashMap<>();
    /** Requests the app sent to services, and tickets, as sent (with the time they came). */
    static final List<JsonObject> requests = new ArrayList<>();
    static final List<JsonObject> tickets = new ArrayList<>();

    private static final class Schedule {
        final long id;
        final long userId;
        long channelId;
        long serviceId;
        String parameterValues;
        long hour;
        long minute;
        long type;

        Schedule(long id, long userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private Schedules() {
    }

    static void register(Server server) {
        server.on("GET", "apps/user/schedule", call -> {
            // a schedule of a deleted channel or service goes: the app would keep calling it
            schedules.values().removeIf(schedule -> service(schedule) == null);
            List<Object> list = new ArrayList<>();
            for (Schedule schedule : schedules.values()) {
                if (schedule.userId == call.user.id) {
                    list.add(dto(schedule));
                }
            }
            return list;
        });
        server.on("POST", "apps/user/schedule/new", call -> save(call, true));
        server.on("POST", "apps/user/schedule/update", call -> save(call, false));
        server.on("POST", "apps/user/schedule/delete", call -> {
            for (JsonElement id : call.array()) {
                Schedule schedule = schedules.get(id.getAsLong());
                if (schedule != null && schedule.userId == call.user.id) {
                    schedules.remove(schedule.id);
                }
            }
            return true;
        });
        server.on("POST", "channels/{channelId}/services/{serviceId}/{userId}", call -> {
            Channels.service(Channels.channel(call), call.longParam("serviceId"));
            requests.add(stamped(call));
            return new JsonObject();
        });
        server.on("POST", "tickets/create", call -> {
            JsonObject ticket = stamped(call);
            Channels.service(Store.channel(ticket.get("channelId").getAsLong()), ticket.get("serviceId").getAsLong());
            ticket.addProperty("id", Store.newId());
            tickets.add(ticket);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", ticket.get("id").getAsLong());
            return answer;
        });
    }

    /** The body as sent, with the sender and the time it came. */
    private static JsonObject stamped(Call call) {
        JsonObject body = call.object();
        body.addProperty("userId", call.user.id);
        body.addProperty("received", new Date().getTime());
        return body;
    }

    /** new: [ScheduleServiceDTO] without ids; update: [UpdateScheduleServiceDTO] of the user's own. */
    private static Object save(Call call, boolean create) {
        List<Object> saved = new ArrayList<>();
        for (JsonElement element : call.array()) {
            JsonObject sent = element.getAsJsonObject();
            Schedule schedule;
            if (create) {
                schedule = new Schedule(Store.newId(), call.user.id);
                schedule.channelId = sent.get("channelId").getAsLong();
                schedule.serviceId = sent.get("channelServiceId").getAsLong();
                schedule.type = sent.has("scheduleType") ? sent.get("scheduleType").getAsLong() : 0;
                Channels.service(Store.channel(schedule.channelId), schedule.serviceId);
            } else {
                schedule = schedules.get(sent.get("id").getAsLong());
                if (schedule == null || schedule.userId != call.user.id) {
                    throw new Failure(404, "SCHEDULE_NOT_FOUND");
                }
            }
            schedule.parameterValues = Accounts.text(sent, "parameterValues");
            schedule.hour = sent.get("scheduledHour").getAsLong();
            schedule.minute = sent.get("scheduledMinute").getAsLong();
            schedules.put(schedule.id, schedule);
            saved.add(dto(schedule));
        }
        return saved;
    }

    /** The channel's service the schedule runs, or null if the channel or the service is gone. */
    private static Channel.Service service(Schedule schedule) {
        Channel channel = Store.channels.get(schedule.channelId);
        for (Channel.Service each : channel == null ? new ArrayList<Channel.Service>() : channel.services) {
            if (each.id == schedule.serviceId) {
                return each;
            }
        }
        return null;
    }

    private static Map<String, Object> dto(Schedule schedule) {
        Channel channel = Store.channels.get(schedule.channelId);
        Channel.Service service = service(schedule);
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", schedule.id);
        dto.put("userId", schedule.userId);
        dto.put("channelId", schedule.channelId);
        dto.put("channelServiceId", schedule.serviceId);
        dto.put("parameterValues", schedule.parameterValues);
        dto.put("scheduledHour", schedule.hour);
        dto.put("scheduledMinute", schedule.minute);
        dto.put("scheduleType", schedule.type);
        dto.put("channelName", channel == null ? null : channel.name);
        dto.put("channelServiceName", service == null ? null : service.name);
        return dto;
    }
}
