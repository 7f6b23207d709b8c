/*
 * Reads the server's grade, task rule and level answers with the mapper that the account code
 * shares, and checks that a GradeInfo comes through a Parcel round trip with its fields and extra
 * list intact. A null extra list in an answer must come back as an empty list.
 */
package com.bririrex.app.sdk.bz.usermgr.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bririrex.app.sdk.utils.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GradeInfoTest {
    /** The mapper that AccountService and GradeNao use. */
    private final ObjectMapper omapper = JsonUtils.getObjectMapper();

    @Test
    public void userGradeFromServerAnswerSurvivesParcel() throws Exception {
        String grade = "{\"level\":3,\"experience\":250.5,\"gold\":12,\"totalGold\":40,\"weekGold\":5,"
                + "\"weekUseGold\":2,\"weekGetExp\":30.5,\"extraGradeInfo\":[1.5E12,20.0],\"rank\":7}";
        GradeInfo info = omapper.readValue(grade, GradeInfo.class);
        assertEquals(3, info.level);
        assertEquals(250.5, info.experience, 0);
        assertEquals(40, info.totalGold);
        assertEquals(20.0, info.getExtraGradeInfo().get(1), 0);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        // Writing leaves the parcel's position at the end, so it is rewound to 0 before the same
        // bytes are read back.
        parcel.setDataPosition(0);
        // The class loader lets readParcelable find GradeInfo's creator; the parcel is recycled
        // only after the copy is read from it.
        GradeInfo copy = parcel.readParcelable(GradeInfo.class.getClassLoader());
        parcel.recycle();
        assertEquals(3, copy.level);
        assertEquals(30.5, copy.weekGetExp, 0);
        assertEquals(info.getExtraGradeInfo(), copy.getExtraGradeInfo());
    }

    @Test
    public void gradeWithoutExtraInfoGivesEmptyList() throws Exception {
        // MyLevelActivity reads the extra list only when it is not empty.
        GradeInfo info = omapper.readValue("{\"level\":1,\"extraGradeInfo\":null}", GradeInfo.class);
        // A null list becomes an empty list, never null, so callers can test isEmpty without a
        // null check.
        assertTrue(info.getExtraGradeInfo().isEmpty());
    }

    @Test
    public void rulesAndLevelsFromServerLists() throws Exception {
        List<AddRule> rules = omapper.readValue("[{\"code\":21,\"rule\":300,\"maxNumber\":50,\"name\":\"app\"}]",
                omapper.getTypeFactory().constructCollectionType(List.class, AddRule.class));
        assertEquals(21, rules.get(0).code);
        assertEquals(300, rules.get(0).rule);
        assertEquals(50, rules.get(0).maxNumber);
        List<ExpLevel> levels = omapper.readValue("[{\"level\":1,\"maxExp\":100},{\"level\":2,\"maxExp\":300}]",
                omapper.getTypeFactory().constructCollectionType(List.class, ExpLevel.class));
        // maxExp is compared with a delta because it is read as a floating-point value.
        assertEquals(300, levels.get(1).maxExp, 0);
    }
}
