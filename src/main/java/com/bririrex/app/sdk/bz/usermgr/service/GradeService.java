/*
 * Keeps the user's grade data, fetched through a GradeNao: experience levels, experience-gain
 * rules and privileges, plus a level-up flag that only its setter changes. preInit creates the
 * lists and the GradeNao, so it must run before any query method. Each query stores the fetched
 * list and returns the server fault number. The current user's grade comes from the AccountService
 * passed to the constructor.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.db.GradeNao;
import com.bririrex.app.sdk.bz.usermgr.model.grade.AddRule;
import com.bririrex.app.sdk.bz.usermgr.model.grade.ExpLevel;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;
import com.bririrex.app.sdk.bz.usermgr.model.grade.PrivilegeInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.ArrayList;
import java.util.List;

public class GradeService extends AbsService implements IMsgObserver {

    private static final String TAG = "GradeService";

    private AccountService accountMgr;

    private GradeNao gradeNao;

    private List<ExpLevel> levels;

    private List<AddRule> rules = new ArrayList<>();

    private List<PrivilegeInfo> PrivilegeInfos;

    // 用户升级标志
    private boolean isUserLevelUp;

    public GradeService(Context context, AccountService accountService){
        super(context);
        this.accountMgr = accountService;
    }
    /**
     * Falls back to a new empty GradeInfo when there is no account service or no user object, so
     * those cases yield a non-null value; otherwise returns the user's own grade field as stored.
     */
    public GradeInfo getCurrentUserGradeInfo(){
        if (accountMgr == null) {
            return new GradeInfo();
        }
        if(accountMgr.getUser() == null){
            return new GradeInfo();
        }
        return accountMgr.getUser().grade;
    }

    public List<ExpLevel> getLevels() {
        return levels;
    }

    public List<PrivilegeInfo> getPrivilegeInfos() {
        return PrivilegeInfos;
    }

    public List<AddRule> getRules() {
        return rules;
    }

    public boolean isUserLevelUp() {
        return isUserLevelUp;
    }

    @Override
    public void preInit() {
        // Replaces any lists set earlier; levels and privileges stay null until this runs.
        levels = new ArrayList<>();
        rules = new ArrayList<>();
        PrivilegeInfos = new ArrayList<>();
        gradeNao = new GradeNao();
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean msgArrival(int eventId, Object object) {
        return false;
    }

    public int queryAllExpRule(){
        // The wrapper's object is cast without a type check and stored even when faultNo reports a
        // failure, so the stored rules then hold whatever the wrapper carried.
        SvrRstWrapper rstWrapper = gradeNao.queryAllExpRule();
        setRules((List<AddRule>)rstWrapper.obj);
        return rstWrapper.faultNo;
    }

    public int queryAllLevel(){
        SvrRstWrapper rstWrapper = gradeNao.queryAllLevel();
        setLevels((List<ExpLevel>)rstWrapper.obj);
        return rstWrapper.faultNo;
    }

    public int queryAllPrivilege(){
        SvrRstWrapper rstWrapper = gradeNao.queryAllPrivilege();
        setPrivilegeInfos((List<PrivilegeInfo>)rstWrapper.obj);
        return rstWrapper.faultNo;
    }

    public void setLevels(List<ExpLevel> levels) {
        this.levels = levels;
    }

    public void setPrivilegeInfos(List<PrivilegeInfo> privilegeInfos) {
        PrivilegeInfos = privilegeInfos;
    }

    public void setRules(List<AddRule> rules) {
        this.rules = rules;
    }

    public void setUserLevelUp(boolean userLevelUp) {
        isUserLevelUp = userLevelUp;
    }
}
