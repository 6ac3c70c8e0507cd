/*
 * Public-field holder for work profile data: a profession, keyword objects, lists of country,
 * state and city ids, and a work status.
 */
package br.com.lanbevio.mypush.v2.account.dto;

import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserWorkProfileRequestDto {

    public String profession;
    public List<WorkKeywordDTO> workKeyword;
    public List<Long> countryId;
    public List<Long> cityId;
    public List<Long> stateId;

    /**
     * Defaults to ACTIVE, so an instance reports ACTIVE unless status is set otherwise.
     */
    public UserWorkStatus status = UserWorkStatus.ACTIVE;

    public enum UserWorkStatus {
        /**
         * With Gson, these annotations make INACTIVE serialize as "0" and ACTIVE as "1", and read
         * back the same way.
         */
        @SerializedName("0")
        INACTIVE, @SerializedName("1")
        ACTIVE

    }

}
