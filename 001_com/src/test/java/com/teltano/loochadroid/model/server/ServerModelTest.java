package com.teltano.loochadroid.model.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltano.loochadroid.model.server.campus.GameRanks;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.ThemeList;

import java.util.ArrayList;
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
}
