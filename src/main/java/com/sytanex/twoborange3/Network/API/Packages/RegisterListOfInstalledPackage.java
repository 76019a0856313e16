/*
 * Loads every package saved in the local package database and posts them to the server's device
 * packages endpoint as pairs of id and internal version. The constructor builds the request body
 * once. openConnection then sends the payload it is given to that endpoint by POST.
 */
package com.sytanex.twoborange3.Network.API.Packages;

import com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject.PackageObject;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import com.google.common.collect.Lists;

import unnamed.PackageDatabase;
import unnamed.HttpRequestBuilder;
import unnamed.ServerRequest;
import unnamed.NetworkUtils;

public class RegisterListOfInstalledPackage extends ServerRequest {


    public RegisterListOfInstalledPackage() {
        List<PackageObject> list = null;
        try {
            list = PackageDatabase.getInstance(getContext()).loadAllPackages();
        } catch (SQLException ignored) { }
        // The body is captured when the object is built, so packages saved after construction are
        // not part of this request.
        requestBody = new Packages(list);
    }

    @Override
    public HttpURLConnection openConnection(String payLoad) throws ConnectException {
        return new HttpRequestBuilder(getContext(), NetworkUtils.getServerAddress(), "/api/device/packages").post(payLoad);
    }

    static class Packages implements Serializable {

        /**
         * One row per package, each holding exactly two values: the package id first, then its
         * internal version.
         */
        Integer[][] packages;

        public Packages(List<PackageObject> allPackages) {
            List<Integer[]> idVersionPairs = Lists.newArrayList();
            for(PackageObject packageObject: allPackages) {
                idVersionPairs.add(new Integer[]{packageObject.getID(), packageObject.getInternalVersion()});
            }
            // For example, packages with ids 5 and 9 and versions 3 and 1 become {{5,3},{9,1}}; an
            // empty list gives an array with no rows.
            packages = idVersionPairs.toArray(new Integer[idVersionPairs.size()][2]);
        }
    }
}
