package com.teltano.loochadroid.model.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.campuscloud.model.Request;
import com.teltano.loochadroid.campuscloud.model.Response;
import com.teltano.loochadroid.live.model.server.VideoBonus;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.proxy.SerializeQueryParameter;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/**
 * Server answers read into the models with Jackson 1, and the rules the models hold.
 */
public class ServerModelTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void adRequestAndAnswerGoThroughTheWireFormat() throws Exception {
        Request.Impression imp = new Request.Impression.ImpressionBuilder().setId(0).setPid("p1").setWidth(640).build();
        Request.RequestBuilder builder = new Request.RequestBuilder().setVersion(2).setId("u1");
        builder.imp.add(imp);
        Request request = builder.build();
        assertEquals(request, Request.ADAPTER.decode(Request.ADAPTER.encode(request)));

        Response.Seat.Ad.AdBuilder ad = new Response.Seat.Ad.AdBuilder().setId(7).setClickThroughUrl("http://127.0.0.1/c");
        ad.impressionTrackingUrls.add("http://127.0.0.1/i");
        Response.Seat.SeatBuilder seat = new Response.Seat.SeatBuilder().setId(1);
        seat.ads.add(ad.build());
        Response.ResponseBuilder answer = new Response.ResponseBuilder().setId("u1").setStatus(0);
        answer.seats.add(seat.build());
        Response read = Response.ADAPTER.decode(Response.ADAPTER.encode(answer.build()));
        Response.Seat.Ad first = read.seats.get(0).ads.get(0);
        assertEquals(Integer.valueOf(7), first.id);
        assertEquals("http://127.0.0.1/c", first.clickThroughUrl);
        assertEquals(Arrays.asList("http://127.0.0.1/i"), first.impressionTrackingUrls);
    }

    @Test
    public void adMessagesRefuseMissingRequiredFields() throws Exception {
        try {
            new Request.RequestBuilder().setId("u1").build();
            fail("a request without its version");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("version"));
        }
        // an answer whose seat (tag 3) comes without its id
        try {
            Response.ADAPTER.decode(new byte[] {0x1a, 0x00});
            fail("a seat without its id");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("id"));
        }
    }

    @Test
    public void queryParametersTravelAsProtobufAndDropNulls() throws Exception {
        QueryParameter a = new QueryParameter();
        a.setGroup_id("g1");
        a.setTime("100");
        QueryParameter b = new QueryParameter();
        b.setGroup_id("g2");
        b.setTime("200");
        byte[] bytes = SerializeQueryParameter.initializeProxy(Arrays.asList(a, null, b));
        List<QueryParameter> read = SerializeQueryParameter.convert(bytes);
        assertEquals(2, read.size());
        assertEquals("g2", read.get(1).getGroup_id());
        assertEquals("200", read.get(1).getTime());
        try {
            SerializeQueryParameter.convert(new byte[] {0x0a, 0x05});
            fail("a truncated message");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void liveBonusCodesDecideItsCountdownAndState() throws Exception {
        VideoBonus bonus = mapper.readValue("{\"id\":\"9\",\"type\":\"0\",\"disabled\":\"0\",\"endTime\":\"100\",\"x\":1}", VideoBonus.class);
        assertTrue(bonus.enable());
        assertTrue(bonus.isShowCountdown());
        VideoBonus link = mapper.readValue("{\"type\":\"1\",\"disabled\":\"1\"}", VideoBonus.class);
        assertFalse(link.enable());
        assertFalse(link.isShowCountdown());
    }

    @Test
    public void anActivityKeepsItsTimesWhenCachedWithoutRealtimeInfo() throws Exception {
        ActivityInfo activity = mapper.readValue("{\"id\":\"3\",\"start_time\":\"1000\",\"end_time\":\"2000\"}", ActivityInfo.class);
        CacheActivityNewInfo cached = activity.getCacheActivityNewInfo();
        assertEquals(1000, cached.startTime);
        assertEquals(2000, cached.endTime);
    }

    @Test
    public void coursesArePlacedOnTheTimetableByDayAndPeriods() throws Exception {
        UserCourseInfo monday = mapper.readValue("{\"course_name\":\"Math\",\"weekday\":\"2\",\"start_classes\":\"3\",\"end_classes\":\"4\",\"x\":0}",
                UserCourseInfo.class);
        assertEquals(0, monday.getPosition());
        assertEquals(3, monday.getStart());
        assertEquals(2, monday.getClasses());
        assertEquals("Math", monday.getSubject_name());
        UserCourseInfo sunday = mapper.readValue("{\"weekday\":\"1\",\"start_classes\":\"4\",\"end_classes\":\"4\"}", UserCourseInfo.class);
        assertEquals(6, sunday.getPosition());
        UserCourseInfo overlapping = mapper.readValue("{\"weekday\":\"2\",\"start_classes\":\"4\",\"end_classes\":\"5\"}", UserCourseInfo.class);
        assertTrue(overlapping.hasCoordinateInclude(monday.getCoordinateInside()));
        assertFalse(sunday.hasCoordinateInclude(monday.getCoordinateInside()));
    }
}
