package com.norvivia.newlms.Groups.SetUp;

import com.norvivia.newlms.Objects.School;

/** AllChannelOrganiser for the institution given as School JSON in the extra "data". */
public class SchoolChannelOrganiserActivity extends AllChannelOrganiser {

    @Override
    String getTargetSchoolId() {
        return new School(getIntent().getStringExtra("data")).getId();
    }
}
