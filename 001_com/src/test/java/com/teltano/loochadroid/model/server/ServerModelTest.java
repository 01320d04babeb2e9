package com.teltano.loochadroid.model.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltano.loochadroid.campuscloud.model.Request;
import com.teltano.loochadroid.campuscloud.model.Response;
import com.teltano.loochadroid.live.model.server.VideoBonus;
import com.teltano.loochadroid.model.server.campus.GameRanks;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.ThemeList;
import com.teltano.loochadroid.model.server.proxy.SerializeQueryParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;

/**
 * Server answers read into the models with Jackson 1, and the rules the models hold.
 */
public class ServerModelTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void aPageKeepsItsItemsAndCursors() throws Exception {
        Friends page = mapper.readValue("{\"friends\":[{\"id\":\"3\",\"friend\":\"7\",\"ustate\":\"2\",\"fstate\":\"2\",\"x\":1}],"
                + "\"after\":\"12\",\"before\":\"5\",\"all\":\"false\",\"unknown\":[1]}", Friends.class);
        assertEquals(1, page.getList().size());
        assertEquals("7", page.getList().get(0).friend);
        assertTrue(page.getList().get(0).isFriendRelationship());
        assertEquals("12", page.getAfter());
        assertEquals("5", page.getBefore());
        assertEquals("false", page.getAll());
    }

    @Test
    public void pagesThatCountByIndexGiveItAsTheirCursor() throws Exception {
        GameRanks ranks = mapper.readValue("{\"ranks\":[{}],\"index\":\"4\",\"self_rank\":2}", GameRanks.class);
        assertEquals("4", ranks.getAfter());
        assertEquals(2, ranks.self_rank);

        ThemeList themes = mapper.readValue("{\"themes\":[{},{}],\"index\":3,\"all\":true}", ThemeList.class);
        assertEquals(2, themes.getList().size());
        assertEquals("3", themes.getAfter());
        assertEquals("true", themes.getAll());
    }

    @Test
    public void schoolsAreReadAndClassifiedByEducationType() throws Exception {
        List<School> schools = mapper.readValue("[{\"id\":\"10\",\"name\":\"A\",\"group_id\":\"g1\",\"city_id\":\"2\",\"disabled\":\"true\"}]",
                new TypeReference<List<School>>() { });
        School school = schools.get(0);
        assertEquals("10", school.getId());
        assertEquals("g1", school.getGroup_id());
        assertEquals("true", school.getDisabled());
        assertTrue(School.isCollege(5));
        assertFalse(School.isCollege(3));
        assertTrue(School.isTechnicalSchool(4));
        assertFalse(School.isTechnicalSchool(5));
    }

    @Test
    public void entitiesAreEqualBySameClassAndId() {
        School a = new School();
        a.setId("1");
        School b = new School();
        b.setId("1");
        School none = new School();
        List<School> list = new ArrayList<School>();
        list.add(a);
        list.remove(b);
        assertTrue(list.isEmpty());
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(none.equals(new School()));
        com.teltano.loochadroid.model.server.campus.City city = new com.teltano.loochadroid.model.server.campus.City();
        city.setId("1");
        assertFalse(a.equals(city));
    }

    @Test
    public void pageCollectionsCarryIndexAndLimit() throws Exception {
        GTypes types = mapper.readValue("{\"list\":[{\"id\":\"1\"},{\"id\":\"2\",\"disabled\":\"false\"}],\"index\":\"2\"}", GTypes.class);
        assertEquals(2, types.getList().size());
        assertEquals("2", types.getIndex());
        assertNull(types.getAfter());
    }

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
