/*
 * Hosts the member area as a child fragment in framelayout_member, chosen from a stored "token"
 * value. onActivityCreated stores the token in my_token and places a new MemberLoginFragment;
 * onHiddenChanged rereads the token each time the page is shown and rebuilds the child only when
 * it changed. setPortrait and updatUserInfo forward to the current child.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pts.LianShang.control.SaveInfoService;
import pts.LianShang.yjtgw1268.R;

/**
 * 会员页面
 */
public class MemberFragment extends BaseFragment {

    private MemberLoginFragment memberLoginFragment;
    private MemberContentFragment memberContentFragment;

    private SaveInfoService saveInfoService;

    /**
     * Last token seen, with "-1" standing for an empty or absent stored value, so comparisons
     * never deal with null.
     */
    private String my_token;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_member, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onHiddenChanged reads through this service, so it is only usable after this method has
        // run.
        saveInfoService = new SaveInfoService(getActivity());
        my_token = TextUtils.isEmpty(saveInfoService.getData("token")) ? "-1"
                : saveInfoService.getData("token");

        memberLoginFragment = new MemberLoginFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.framelayout_member, memberLoginFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 设置头像
     *
     * @param bitmap_flag
     */
    public void setPortrait(boolean bitmap_flag, String realName) {
        Fragment fragment = getChildFragmentManager().findFragmentById(
                R.id.framelayout_member);
        // Any other child, such as the login fragment or an empty container, turns the call into a
        // no-op.
        if (fragment instanceof MemberContentFragment) {
            ((MemberContentFragment) fragment).setPortrait(bitmap_flag,
                    realName);
        }

    }

    /**
     * 修改用户信息
     *
     * @param userInfo
     */
    public void updatUserInfo(String userInfo) {
        Fragment fragment = getChildFragmentManager().findFragmentById(
                R.id.framelayout_member);
        if (fragment instanceof MemberContentFragment) {
            ((MemberContentFragment) fragment).updataUserInfo(userInfo);
        }

    }

    /**
     * 在onHiddenChanged()中做fragment状态的判断，是否从其他页面跳回到此页面，若是，则判断token值，以判断是否已有用户登陆
     */
    @SuppressLint("NewApi")
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String token = TextUtils.isEmpty(saveInfoService.getData("token")) ? "-1"
                    : saveInfoService.getData("token");

            // Example: an empty stored token at creation gives my_token "-1"; after "abc" is
            // stored elsewhere, showing the page compares "-1" with "abc", replaces the child and
            // sets my_token to "abc".
            if (!my_token.equals(token)) {
                my_token = token;
                memberLoginFragment = new MemberLoginFragment();
                FragmentTransaction ft = getChildFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.framelayout_member, memberLoginFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

        }
    }
}
