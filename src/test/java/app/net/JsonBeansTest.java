/*
 * Checks the two reflection mappers, JsonUtil and BeanJson, that fill beans from JSON text and
 * write them back with make, and checks QueryBuilder's URL encoding. Both mappers receive the same
 * JSON and must fill the same fields. The cases are nested lists filled through adder methods,
 * nested objects, numbers sent as strings, private fields, and arrays of boxed and primitive
 * elements.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.request.UpdateRequest;
import app.data.response.ProductListResponse;
import app.net.query.BeanJson;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;

/** The reflection mappers between JSON and the response beans, and the query builder. */
@RunWith(RobolectricTestRunner.class)
public class JsonBeansTest {

    @Test
    public void jsonUtilFillsNestedListsThroughTheirAdders() throws Exception {
        ProductListResponse response = new ProductListResponse();
        // total_cnt arrives as the string "2" but is read into a number, and banner_list is an
        // object that holds its own item_list, so the mapper has to recurse.
        JsonUtil.parse(response, "{\"result\":\"SUCCESS\",\"total_cnt\":\"2\","
                + "\"product_list\":[{\"pcode\":\"P1\",\"price\":\"50000\"},{\"pcode\":\"P2\"}],"
                + "\"sub_cate_list\":[{\"sub_cate\":\"21\",\"sub_name\":\"호텔\"}],"
                + "\"banner_list\":{\"total_cnt\":1,\"item_list\":[{\"image\":\"b.png\",\"url\":\"u\"}]}}");

        assertEquals(2, response.total_cnt);
        assertEquals("P2", response.product_list.get(1).pcode);
        assertEquals("50000", response.product_list.get(0).price);
        assertEquals("호텔", response.sub_cate_list.get(0).sub_name);
        assertEquals("b.png", response.banner_list.item_list.get(0).image);
        // Neither target nor calendar_type appears in the JSON, so these values are the beans' own
        // initial values, which shows that absent keys leave fields untouched.
        assertEquals("_self", response.banner_list.item_list.get(0).target);
        assertEquals("0", response.calendar_type);
    }

    @Test
    public void beanJsonUsesCamelCaseAdders() throws Exception {
        UpdateRequest update = new UpdateRequest();
        // price is a JSON number read into a long, while cnt stays the string "2". update_cnt is
        // filled through an adder named in camel case.
        BeanJson.parse(update, "{\"update_cnt\":[{\"type_val\":\"up\",\"price\":120000,\"cnt\":\"2\"}]}");

        assertEquals(120000L, update.update_cnt.get(0).price);
        assertEquals("2", update.update_cnt.get(0).cnt);
    }

    /** A bean laid out the usual way: private fields, one of them a boxed array. */
    static class Stay {
        /**
         * The fields are private and have no setters, so both mappers have to reach them by
         * reflection.
         */
        private String name;
        private Integer[] nights;
        private double[] prices;
    }

    @Test
    public void bothMappersFillPrivateFieldsAndBoxedArraysAndWriteThemBack() throws Exception {
        String json = "{\"name\":\"한옥\",\"nights\":[1,2],\"prices\":[89000.5]}";
        Stay viaUtil = new Stay();
        JsonUtil.parse(viaUtil, json);
        Stay viaBean = new Stay();
        BeanJson.parse(viaBean, json);

        for (Stay stay : new Stay[] {viaUtil, viaBean}) {
            assertEquals("한옥", stay.name);
            assertArrayEquals(new Integer[] {1, 2}, stay.nights);
            // A delta of 0 demands exactly 89000.5 after parsing.
            assertEquals(89000.5, stay.prices[0], 0);
        }
        // make must turn the boxed Integer array back into a plain JSON array of numbers.
        assertEquals("[1,2]", JsonUtil.make(viaUtil).getJSONArray("nights").toString());
        assertEquals("[1,2]", BeanJson.make(viaBean).getJSONArray("nights").toString());
    }

    @Test
    public void queryBuilderEncodesEachValue() {
        // Each value is form-encoded on its own: the space becomes '+', the Hangul becomes its
        // percent-encoded UTF-8 bytes, and the pairs are joined with '&'.
        assertEquals("type=search&word=%EC%84%9C%EC%9A%B8+%EC%97%AD",
                QueryBuilder.getInstance().add("type", "search").add("word", "서울 역").build());
        assertEquals("", QueryBuilder.getInstance().build());
        // A builder with nothing added, a Stay whose fields are all null, and a plain Object with
        // no fields all give an empty query.
        assertEquals("", QueryBuilder.make(new Stay(), "utf8", false));
        assertEquals("", QueryBuilder.make(new Object(), "utf8"));
    }
}
