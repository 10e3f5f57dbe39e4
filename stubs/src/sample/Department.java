/*
 * Stand-in host (stubs/): a persistent class of the sample application that the query browser is
 * tried on. Compiled by ecj -1.5 and enhanced by OpenJPA's PCEnhancer in the Maven build.
 */
package sample;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * A department with a collection of employees.
 */
@Entity
public class Department
{
    @Id
    private long id;

    private String name;

    @OneToMany(mappedBy = "department", cascade = CascadeType.PERSIST)
    private List<Employee> employees = new ArrayList<Employee>();

    public Department()
    {
    }

    public Department(long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Adds the employee and points it back at this department.
     */
    public Employee addEmployee(long empId, String empName, double salary)
    {
        Employee emp = new Employee(empId, empName, salary, this);
        employees.add(emp);
        return emp;
    }
}
