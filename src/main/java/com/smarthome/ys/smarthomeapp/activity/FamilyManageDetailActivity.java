/*
 * Shows and edits one family passed in the intent: its name, floor list and members, plus
 * inviting, removing members, and deleting or leaving the family. Whether the user may edit is
 * decided once from the family and the current user id, and the editing controls are hidden
 * otherwise. Floors are held as a list and sent joined by CommonUtil.ALL_STATUS_SPLIT in the
 * family's floors field, so adding and deleting a floor both end in updateFamily with a full new
 * list. Members are loaded by getFamilyDetail when the screen opens and again after a removal.
 */
package com.smarthome.ys.smarthomeapp.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.smarthome.ys.smarthomeapp.R;
import com.smarthome.ys.smarthomeapp.adapter.FamilyUserAdapter;
import com.smarthome.ys.smarthomeapp.adapter.FloorAdapter;
import com.smarthome.ys.smarthomeapp.models.Family;
import com.smarthome.ys.smarthomeapp.models.FamilyDetail;
import com.smarthome.ys.smarthomeapp.models.FamilyUser;
import com.smarthome.ys.smarthomeapp.models.FamilyUserRemoveEntity;
import com.smarthome.ys.smarthomeapp.models.ShareFamilyEntity;
import com.smarthome.ys.smarthomeapp.models.User;
import com.smarthome.ys.smarthomeapp.utils.CommonUtil;
import com.smarthome.ys.smarthomeapp.utils.IpAddress;
import com.smarthome.ys.smarthomeapp.utils.VolleyHttps;
import com.smarthome.ys.smarthomeapp.views.ListViewInScroll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：家庭详情管理（名称、楼层、成员、邀请、删除/退出家庭）
 */

public class FamilyManageDetailActivity extends BaseActivity {

    private ImageView iv_cancel;
    private Button btn_save;
    private EditText et_name;
    private ListViewInScroll lv_floor, lv_user;
    private LinearLayout ll_floorAdd, ll_share;
    private EditText et_floor, et_share;
    private Button btn_floorAdd, btn_share, btn_delete;

    /**
     * Replaced as a whole after a successful update or detail fetch; it feeds initData and the
     * family id of every request.
     */
    private Family family;
    //用户拥有的家庭数（自己的+分享的）
    private int familySize;
    //是否是家庭管理员
    private boolean canOperate;

    /**
     * Both lists back their adapters and are only changed in place with clear and addAll, so the
     * adapters keep the same list objects.
     */
    private List<String> floorList;
    private FloorAdapter floorAdapter;
    private List<FamilyUser> familyUserList;
    private FamilyUserAdapter familyUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage_detail);
        getIntentData();
    }

    private void getIntentData() {
        FamilyDetail familyDetail = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            familyDetail = (FamilyDetail) bundle.getSerializable(FamilyManageActivity.INTENT_KEY);
            familySize = bundle.getInt("familySize", 0);
        }
        // Without a family the screen closes before initView, so no view field is touched.
        if (familyDetail == null || familyDetail.getFamily() == null) {
            Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        family = familyDetail.getFamily();
        User user = getCurUser();
        // A null current user counts as not an admin.
        canOperate = user != null && CommonUtil.checkUserAdmin(family, user.getUserId());
        initView();
    }

    private void initView() {
        iv_cancel = (ImageView) findViewById(R.id.family_detail_cancel);
        btn_save = (Button) findViewById(R.id.family_detail_save);
        et_name = (EditText) findViewById(R.id.family_detail_name_et);
        lv_floor = (ListViewInScroll) findViewById(R.id.family_detail_floor_lv);
        ll_floorAdd = (LinearLayout) findViewById(R.id.family_detail_floor_add_ll);
        et_floor = (EditText) findViewById(R.id.family_detail_floor_et);
        btn_floorAdd = (Button) findViewById(R.id.family_detail_floor_add);
        lv_user = (ListViewInScroll) findViewById(R.id.family_detail_user_lv);
        ll_share = (LinearLayout) findViewById(R.id.family_detail_share_ll);
        et_share = (EditText) findViewById(R.id.family_detail_share_et);
        btn_share = (Button) findViewById(R.id.family_detail_share_btn);
        btn_delete = (Button) findViewById(R.id.family_detail_delete_btn);

        floorList = new ArrayList<>();
        floorAdapter = new FloorAdapter(floorList, this);
        lv_floor.setAdapter(floorAdapter);
        familyUserList = new ArrayList<>();
        familyUserAdapter = new FamilyUserAdapter(this, familyUserList);
        lv_user.setAdapter(familyUserAdapter);

        //只有管理员能修改家庭
        if (canOperate) {
            btn_delete.setText("删除家庭");
        } else {
            btn_delete.setText("退出家庭");
            btn_save.setVisibility(View.GONE);
            et_name.setEnabled(false);
            ll_floorAdd.setVisibility(View.GONE);
            ll_share.setVisibility(View.GONE);
        }

        initData();
        initEvent();
        // initData shows the intent's family at once; getFamilyDetail then refreshes it and loads
        // the members.
        getFamilyDetail();
    }

    private void initData() {
        et_name.setText(family.getFamilyName());
        floorList.clear();
        // The floors string is split into the list here; updateFamily does the reverse join.
        floorList.addAll(CommonUtil.parseFloor2List(family.getFloors()));
        floorAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //修改家庭名称
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.family_name_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    updateFamily(name, floorList);
                }
            }
        });

        //添加楼层
        btn_floorAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String floor = et_floor.getText().toString().trim();
                if (TextUtils.isEmpty(floor)) {
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.input_not_null), Toast.LENGTH_SHORT).show();
                } else if (floor.contains(CommonUtil.ALL_STATUS_SPLIT)) {
                    Toast.makeText(FamilyManageDetailActivity.this, "楼层名称不能包含" + CommonUtil.ALL_STATUS_SPLIT, Toast.LENGTH_SHORT).show();
                } else if (floorList.contains(floor)) {
                    Toast.makeText(FamilyManageDetailActivity.this, "楼层已存在", Toast.LENGTH_SHORT).show();
                } else {
                    // A copy is sent, so floorList changes only after the server accepts, inside
                    // updateFamily's success path.
                    List<String> newFloors = new ArrayList<>(floorList);
                    newFloors.add(floor);
                    updateFamily(family.getFamilyName(), newFloors);
                }
            }
        });

        //邀请成员
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = et_share.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.user_name_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    shareFamily(userName);
                }
            }
        });

        //移除成员
        lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FamilyUser familyUser = familyUserList.get(position);
                if (!canOperate) {
                    Toast.makeText(FamilyManageDetailActivity.this, "只有管理员才能操作！", Toast.LENGTH_SHORT).show();
                } else if (familyUser.getUserType() != null && familyUser.getUserType() == 1) {
                    Toast.makeText(FamilyManageDetailActivity.this, "不能移除管理员", Toast.LENGTH_SHORT).show();
                } else {
                    // The Confirm listener does not close the alert; removeMember closes it only
                    // on success.
                    showAlertMsg(getResources().getString(R.string.notice), "确定将" + familyUser.getNickName() + "移出家庭？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeMember(familyUser);
                        }
                    });
                }
            }
        });

        //删除/退出家庭
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks removing the user's last family; familySize 1 or 0 stops here.
                if (familySize <= 1) {
                    Toast.makeText(FamilyManageDetailActivity.this, "至少需要保留一个家庭", Toast.LENGTH_SHORT).show();
                    return;
                }
                String msg = canOperate ? "确定删除该家庭？" : "确定退出该家庭？";
                showAlertMsg(getResources().getString(R.string.notice), msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrQuitFamily();
                    }
                });
            }
        });
    }

    /**
     * 删除楼层（FloorAdapter的删除按钮调用）
     */
    public void refreshFloorList(final int position) {
        // position indexes floorList, the list the adapter displays.
        if (!canOperate) {
            Toast.makeText(this, "只有管理员才能操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        final String floorName = floorList.get(position);
        showAlertMsg(getResources().getString(R.string.notice), "确定删除楼层" + floorName + "？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike member removal, the alert is closed before the request starts.
                dismissAlert();
                deleteFloor(position);
            }
        });
    }

    private void deleteFloor(final int position) {
        // Uri.encode escapes the floor name so characters such as & or spaces cannot break the
        // query string.
        String url = IpAddress.FLOOR_DELETED + "?familyId=" + family.getFamilyId() + "&floorName=" + Uri.encode(floorList.get(position));
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                //楼层下的房间删除后，更新家庭的楼层列表
                List<String> newFloors = new ArrayList<>(floorList);
                // The row is dropped from a copy and the full list resent, so floorList changes
                // only once updateFamily succeeds.
                newFloors.remove(position);
                updateFamily(family.getFamilyName(), newFloors);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.delete_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 修改家庭名称和楼层
     */
    private void updateFamily(String name, List<String> floors) {
        // Only id, owner and location fields are copied from the current family, plus the new name
        // and floors; fields not set here are left unset in the request.
        final Family newFamily = new Family();
        newFamily.setFamilyId(family.getFamilyId());
        newFamily.setUserId(family.getUserId());
        newFamily.setFamilyProvince(family.getFamilyProvince());
        newFamily.setFamilyCity(family.getFamilyCity());
        newFamily.setFamilyDistrict(family.getFamilyDistrict());
        newFamily.setFamilyName(name);
        // For example floors [1F, 2F] become 1F, the separator, then 2F; an empty list becomes an
        // empty string.
        newFamily.setFloors(TextUtils.join(CommonUtil.ALL_STATUS_SPLIT, floors));
        try {
            setProgress(getResources().getString(R.string.uploading));
            // Gson builds the JSON text that JSONObject parses into the request body; a
            // JSONException closes the progress dialog in the catch below.
            JSONObject jsonObject = new JSONObject(getgson().toJson(newFamily));
            VolleyHttps.doPOST_Json(IpAddress.FAMILY_UPDATE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    dissmissProgress();
                    // Local state switches to the sent object only on success.
                    family = newFamily;
                    // When this is the default family the stored name is refreshed;
                    // saveDefaultFamily also calls retargetMqtt, which rebuilds only if the id
                    // differs from the one MQTT was built for.
                    if (getDefaultFamilyId() == family.getFamilyId()) {
                        saveDefaultFamily(family.getFamilyId(), family.getFamilyName());
                    }
                    // Cleared here because adding a floor also ends in this path.
                    et_floor.setText("");
                    initData();
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.upload_data_success), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    dissmissProgress();
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            dissmissProgress();
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取家庭详情（家庭信息和成员）
     */
    private void getFamilyDetail() {
        String url = IpAddress.GET_FAMILY_DETAIL + "?familyId=" + family.getFamilyId();
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                // Parsed into the private FamilyDetailInfo holder; a null result leaves the screen
                // unchanged.
                FamilyDetailInfo data = getgson().fromJson(response, FamilyDetailInfo.class);
                if (data == null) {
                    return;
                }
                if (data.family != null) {
                    family = data.family;
                    initData();
                }
                // Members are cleared even when the response has none, so an old list is not kept.
                familyUserList.clear();
                if (data.familyUserList != null) {
                    familyUserList.addAll(data.familyUserList);
                }
                familyUserAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.get_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 邀请用户加入家庭
     */
    private void shareFamily(String userName) {
        ShareFamilyEntity entity = new ShareFamilyEntity();
        entity.setFamilyId(family.getFamilyId());
        // The inviter is the current user, and the invitee is identified only by the user name
        // typed in.
        entity.setShareUserId(getCurUser().getUserId());
        entity.setUserName(userName);
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(entity));
            VolleyHttps.doPOST_Json(IpAddress.FAMILY_SHARE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    et_share.setText("");
                    Toast.makeText(FamilyManageDetailActivity.this, "邀请已发送", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(FamilyManageDetailActivity.this, "邀请失败：" + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 移除家庭成员
     */
    private void removeMember(FamilyUser familyUser) {
        // The request carries the family, operator and removed user ids; on success members are
        // reloaded from the server rather than removed locally.
        FamilyUserRemoveEntity entity = new FamilyUserRemoveEntity();
        entity.setFamilyId(family.getFamilyId());
        entity.setOperateUserId(getCurUser().getUserId());
        entity.setRemoveUserId(familyUser.getUserId());
        try {
            JSONObject jsonObject = new JSONObject(getgson().toJson(entity));
            VolleyHttps.doPOST_Json(IpAddress.FAMILY_USER_REMOVE, jsonObject, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
                @Override
                public void onSuccess(String response) {
                    dismissAlert();
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    getFamilyDetail();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.delete_fail) + error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.upload_data_exception), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 管理员删除家庭，成员退出家庭
     */
    private void deleteOrQuitFamily() {
        String url;
        // Admins call the delete endpoint with only the family id; members call quit with their
        // own user id.
        if (canOperate) {
            url = IpAddress.DELETE_FAMILY + "?familyId=" + family.getFamilyId();
        } else {
            url = IpAddress.QUIT_FAMILY + "?familyId=" + family.getFamilyId() + "&userId=" + getCurUser().getUserId();
        }
        VolleyHttps.doGET(url, getClass().getName(), getAccessToken(), new VolleyHttps.myRespone() {
            @Override
            public void onSuccess(String response) {
                dismissAlert();
                //删除的是默认家庭时清除默认家庭
                if (getDefaultFamilyId() == family.getFamilyId()) {
                    saveDefaultFamily(0, "");
                }
                // Reached only on success; on error the alert stays open and only a toast shows.
                finish();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(FamilyManageDetailActivity.this, getResources().getString(R.string.upload_data_fail) + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 家庭详情接口的数据
     */
    private static class FamilyDetailInfo {
        /**
         * Gson fills these by field name, so they must match the keys of the detail response.
         */
        private Family family;
        private List<FamilyUser> familyUserList;
    }
}
