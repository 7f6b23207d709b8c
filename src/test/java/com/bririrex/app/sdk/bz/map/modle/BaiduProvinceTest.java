/*
 * Checks how BaiduProvince parses its JSON and picks its own cities out of a city list. A province
 * keeps the ids from childCities, and getChildCity returns the matching cities in the order of the
 * list passed in. A municipality with no children counts itself as its only child.
 */
package com.bririrex.app.sdk.bz.map.modle;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduProvinceTest {

    /**
     * Builds a BaiduCity from the JSON the constructor reads; every field except id and name is
     * the same for all cities, so only the first child's copy of them is checked.
     */
    private static BaiduCity city(int id, String name) {
        return new BaiduCity("{\"cityID\":" + id + ",\"cityName\":\"" + name + "\",\"latitude\":22.5,\"longitude\":114.1,"
                + "\"ratio\":40,\"serversize\":2048,\"status\":" + MKOLUpdateElement.DOWNLOADING + ",\"update\":true}");
    }

    @Test
    public void provinceListsItsCitiesInTheGivenOrder() {
        BaiduProvince province = new BaiduProvince(
                "{\"cityID\":7,\"cityName\":\"P\",\"cityType\":1,\"size\":100,\"childCities\":[340,138]}");
        List<BaiduCity> cities = Arrays.asList(city(138, "A"), city(1, "B"), city(340, "C"));

        // Of 138, 1 and 340, city 1 is not a child and is left out; the result follows the list
        // given, A before C, and not the 340, 138 order of childCities.
        List<BaiduCity> children = province.getChildCity(cities);

        assertEquals(2, children.size());
        assertEquals("A", children.get(0).cityName);
        assertEquals("C", children.get(1).cityName);
        assertEquals(40, children.get(0).ratio);
        assertEquals(2048, children.get(0).serversize);
        assertEquals(MKOLUpdateElement.DOWNLOADING, children.get(0).status);
        assertEquals(22.5, children.get(0).geoPt.latitude, 0);
        // A null list gives an empty result, not null.
        assertEquals(0, province.getChildCity(null).size());
    }

    @Test
    public void municipalityWithoutChildrenIsItsOwnCity() {
        BaiduProvince municipality = new BaiduProvince(
                "{\"cityID\":131,\"cityName\":\"M\",\"cityType\":2,\"childCities\":[]}");

        // The empty childCities becomes a list holding the municipality's own id, 131, so
        // getChildCity finds city 131 and skips city 2.
        assertEquals(Arrays.asList(131), municipality.childCityIdList);
        assertEquals(1, municipality.getChildCity(Arrays.asList(city(131, "M"), city(2, "X"))).size());
    }
}
